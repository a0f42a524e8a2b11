/*
 * Serializable record for one design quirk: id, name, value, type, description and eleven strings
 * flagging where it applies. Static helpers filter the list returned by
 * DatabaseHandler.getDesign_quirks(). isQuirkApplicable picks a flag string from a mode letter and
 * a position and tests it for "Y". getDesignQuirks_text and getDesignQuirks run that test over
 * every quirk, and the latter also skips names already in a given list. RepackDesignQuirks joins
 * names with commas.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DesignQuirk  implements Serializable {
    private static final long serialVersionUID = 1L;
    int id;
    String quirk;
    String value;
    int qtype;
    String description;

    //applicable Values

    String m, p,cv,sv,ba,f,sc,ds,js,ws,ss;

    public String getM() {
        return m;
    }

    public DesignQuirk(int id, String quirk, String value, String m,String p,String cv,String sv,String ba, String f, String sc, String ds, String js, String ws, String ss, int qtype,String description) {
        this.id = id;
        this.quirk = quirk;
        this.value = value;
        this.m=m;
        this.p=p;
        this.cv=cv;
        this.sv=sv;
        this.ba=ba;
        this.f=f;
        this.sc=sc;
        this.ds=ds;
        this.js=js;
        this.ws=ws;
        this.ss=ss;
        this.qtype = qtype;
        this.description=description;
    }

    public String getBa() {
        return ba;
    }

    public void setBa(String ba) {
        this.ba = ba;
    }

    public String getCv() {
        return cv;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getQtype() {
        return qtype;
    }

    public void setQtype(int qtype) {
        this.qtype = qtype;
    }

    public String getQuirk() {
        return quirk;
    }

    public void setQuirk(String quirk) {
        this.quirk = quirk;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    /**
     * Mode "M" maps positions 0, 1 and 2 to m, ba and p; any other position gives false. Mode "A"
     * maps ranges: position 25 tests sc, 55 tests ws, and 70 or more tests ss, while a negative
     * position tests f. "S" and "V" ignore position and test sv and cv. Any other mode gives
     * false. A null mode throws in the string switch.
     */
    public static boolean isQuirkApplicable(String mode,int position, DesignQuirk q)
    {
        switch(mode){
            case "M":
                switch (position){

                    case 0: if(q.m.contains("Y")) return true; break;
                    case 1: if(q.ba.contains("Y")) return true; break;
                    case 2: if(q.p.contains("Y")) return true; break;
                }
                return false;
            case "A":

                if (position<20)
                    if(q.f.contains("Y")) return true;
                if(position>=20 && position<30 )
                    if(q.sc.contains("Y")) return true;
                if(position>=30 && position<40 )
                    if(q.ds.contains("Y")) return true;
                if(position>=40 && position<50 )
                    if(q.js.contains("Y")) return true;
                if(position>=50 && position<70 )
                    if(q.ws.contains("Y")) return true;
                if(position>=70 )
                    if(q.ss.contains("Y")) return true;
                return false;
            case "S":
                if(q.sv.contains("Y")) return true;
                return false;
            case "V":
                if(q.cv.contains("Y")) return true;
                return false;
        }

       return false;
    }

    /**
     * Returns the names of all applicable quirks in the order held by the database list; an empty
     * list if none apply.
     */
    public static List<String> getDesignQuirks_text(String m,int position){
        List<String> temp=new ArrayList<>();

        for (DesignQuirk q: DatabaseHandler.getDesign_quirks()){
            if(isQuirkApplicable(m,position,q))
                temp.add(q.quirk);
        }
        return temp;
    }
    /**
     * Keeps applicable quirks whose names do not appear in excluded. Comparison is by name through
     * Have_This_Quirk, so excluded must not be null, though it may be empty.
     */
    public static List<DesignQuirk> getDesignQuirks(String m, int position ,List<DesignQuirk> excluded ){
        List<DesignQuirk> temp=new ArrayList<>();
        for (DesignQuirk q: DatabaseHandler.getDesign_quirks()){
            if(isQuirkApplicable(m,position,q) && !Have_This_Quirk(q,excluded))
                temp.add(q);

        }
        return temp;
    }
    /**
     * Quirks named A, B and C give "A,B,C"; an empty list gives an empty string. The counter only
     * controls the leading comma.
     */
    public static String RepackDesignQuirks(List<DesignQuirk>  quirks){
     String temp="";
     int i=0;
        for (DesignQuirk q: quirks){
            temp+=((i>0)?",":"")+q.quirk;
            i++;
        }
        return temp;
    }

    /**
     * Scans the list linearly and matches on equal quirk names, not on object identity; an empty
     * list gives false.
     */
    public static boolean Have_This_Quirk(DesignQuirk q, List<DesignQuirk > allq) {
        for (DesignQuirk qq : allq) {
            if (qq.quirk.equals(q.quirk))
                return true;
        }
        return false;
    }
}
