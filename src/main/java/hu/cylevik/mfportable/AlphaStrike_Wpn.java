/*
 * Models one weapon for Alpha Strike, keeping the text heat and damage values for the short,
 * medium, long and extreme brackets next to numeric copies used for arithmetic. Each constructor
 * fills a different set of fields. The first two run ConvertNumdamage to derive numheat and
 * num_dmg_* from the strings, and the first also builds notelist from the comma-separated notes.
 * The third sets all text to empty and all numbers to zero. The fourth parses raw damage values
 * itself and takes an ammo count out of the weapon name. SetArtilleryWeapons fills the art_*
 * numbers separately, and the setters only store values, so the numeric copies go stale until
 * ConvertNumdamage runs again.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlphaStrike_Wpn implements Serializable,Cloneable{
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public int mechtech_wpn_id;
    public String heat;
    public String dmg_s;
    public String dmg_m;
    public String dmg_l;
    public String dmg_x;
    public boolean target_comp;
    public String notes;
    public String wpn_type;
    public int usedby;
    public int weaponcnt;
    public String weaponname;
    public String weaponloc;
    public int weaponheat;
    public int weaponammo;
    public double weapontons;
    public int baseammo;
    /**
     * Constructors two to four set these to empty strings, while the first leaves them null;
     * SetArtilleryWeapons does not write them.
     */
    public String artillery_maxrange;
    public String artillery_damage;
    /**
     * art_range, art_damage, art_damage2, art_damage_aero and art_blast_range are filled only by
     * SetArtilleryWeapons.
     */
    public double art_range;
    public double art_damage;
    public double art_damage2;
    public double art_damage_aero;
    public double art_blast_range;


    /**
     * Numeric copies of heat and the four damage strings, derived by ConvertNumdamage or by the
     * fourth constructor; text that cannot be parsed gives 0.
     */
    public int numheat;
    public double num_dmg_s;
    public double num_dmg_m;
    public double num_dmg_l;
    public double num_dmg_x;

    /**
     * Trimmed, non-empty items of notes. It is built only by SetNoteList, so it stays null after
     * the second, third and fourth constructors.
     */
    List<String> notelist;


    public AlphaStrike_Wpn(int id, int mechtech_wpn_id, String name, String heat, String dmg_s, String dmg_m,
                           String dmg_l, String dmg_x, boolean target_comp, String notes, String wpn_type, int usedby) {

        this.id = id;
        this.mechtech_wpn_id=mechtech_wpn_id;
        this.name = name;
        this.heat = heat;
        this.dmg_s = dmg_s;
        this.dmg_m = dmg_m;
        this.dmg_l = dmg_l;
        this.dmg_x = dmg_x;
        this.target_comp = target_comp;
        this.notes = notes;
        this.wpn_type = wpn_type;
        this.usedby = usedby;
        // Derives the numeric fields before the notes are split. heat and the damage strings must
        // not be null here, because ConvertNumdamage reads them outside its try blocks.
        ConvertNumdamage();
        SetNoteList();
    }

    /**
     * Stores the Alpha Strike text together with the unit's weapon count, name, location, heat,
     * ammo, base ammo and tons.
     */
    public AlphaStrike_Wpn(int id, String name, int mechtech_wpn_id, String heat, String dmg_s, String dmg_m,
                           String dmg_l, String dmg_x, boolean target_comp, String notes, String wpn_type, int usedby, int weaponcnt, String weaponname, String weaponloc, int weaponheat, int weaponammo, int baseammo, double weapontons) {
        this.id = id;
        this.name = name;
        this.mechtech_wpn_id=mechtech_wpn_id;
        this.heat = heat;
        this.dmg_s = dmg_s;
        this.dmg_m = dmg_m;
        this.dmg_l = dmg_l;
        this.dmg_x = dmg_x;
        this.target_comp = target_comp;
        this.notes = notes;
        this.wpn_type = wpn_type;
        this.usedby = usedby;
        this.weaponcnt = weaponcnt;
        this.weaponname = weaponname;
        this.weaponammo = weaponammo;
        this.weaponloc = weaponloc;
        this.weaponheat = weaponheat;
        this.weapontons = weapontons;
        this.artillery_damage="";
        this.artillery_maxrange="";
        this.baseammo=baseammo;
        // The notes are stored as given, but notelist is not built here.
        ConvertNumdamage();
    }


    /**
     * Builds an entry holding only the listed weapon fields. All Alpha Strike text is empty, every
     * number is zero, and nothing is parsed.
     */
    public AlphaStrike_Wpn(int weaponcnt, String weaponname, String weaponloc, int weaponheat, int weaponammo, double weapontons,int mechtech_wpn_id) {
        this.id=0;
        this.name="";
        this.heat="";
        this.dmg_s="";
        this.dmg_m="";
        this.dmg_l="";
        this.dmg_x="";
        this.target_comp=false;
        this.notes="";
        this.wpn_type="";
        this.usedby=0;
        this.numheat=0;
        this.num_dmg_s=0;
        this.num_dmg_m=0;
        this.num_dmg_l=0;
        this.num_dmg_x=0;


        this.weaponcnt = weaponcnt;
        this.weaponname = weaponname;
        this.weaponammo = weaponammo;
        this.weaponloc = weaponloc;
        this.weaponheat = weaponheat;
        this.weapontons = weapontons;
        this.mechtech_wpn_id=mechtech_wpn_id;
        this.artillery_damage="";
        this.artillery_maxrange="";
        this.baseammo=0;
    }

    //initialisation method without mechtech_wpn_id
    public AlphaStrike_Wpn (
    int id,
            int weaponcnt,
    String weaponname,
    String weaponloc,
    int weaponheat,
    String dmg_s,
    String dmg_m,
    String dmg_l,
    String dmg_x,
    double weapontons){
        // mechtech_wpn_id is set to -1 because there is no linked weapon record, and weaponheat
        // becomes both the heat text and numheat.
        this.id=id;
        this.name=weaponname;
        this.mechtech_wpn_id=-1;
        this.heat=Integer.toString(weaponheat);
        this.dmg_s =dmg_s;
        this.dmg_m =dmg_m;
        this.dmg_l=dmg_l;
        this.dmg_x=dmg_x;
        this.target_comp=false;
        this.notes="";
        this.wpn_type="";
        this.usedby=0;
        this.weaponcnt=weaponcnt;
        this.weaponname=weaponname;
        this.weaponloc=weaponloc;
        this.weaponheat=weaponheat;
        this.weapontons=weapontons;
        this.artillery_maxrange="";
        this.artillery_damage="";
        this.baseammo=0;

        //parsing
        this.numheat=weaponheat;
        try{
            // A value containing "(" keeps the text before it unscaled, so "2(3)" becomes "2" and
            // 2.0. Any other value is divided by 10 and rounded, and the string is rewritten: "25"
            // gives 2.5, which rounds to 3, so num_dmg_s is 3 and dmg_s is "3".
            if (dmg_s.indexOf("(")>-1)
            {
                this.dmg_s=this.dmg_s.substring(0,this.dmg_s.indexOf("("));
                num_dmg_s=Double.parseDouble(this.dmg_s);
            }
            else {
                num_dmg_s=(int) Math.round(Double.parseDouble(this.dmg_s)/10);
                this.dmg_s=Integer.toString((int)  Math.round(Double.parseDouble(this.dmg_s)/10));
            }

        }catch (Exception e){
            // When parsing fails, the number is 0 but the string keeps whatever it had already
            // been cut to.
            num_dmg_s=0;
        }
        try{
            // Medium, long and extreme follow the same rules as short.
            if (this.dmg_m.indexOf("(")>-1)
            {
                this.dmg_m=this.dmg_m.substring(0,this.dmg_m.indexOf("("));
                num_dmg_m=Double.parseDouble(this.dmg_m);
            }
            else {
                num_dmg_m=(int) Math.round(Double.parseDouble(this.dmg_m)/10);
                this.dmg_m=Integer.toString((int) Math.round(Double.parseDouble(this.dmg_m)/10));
            }

        }catch (Exception e){
            num_dmg_m=0;
        }
        try{
            if (this.dmg_l.indexOf("(")>-1)
            {
                this.dmg_l=this.dmg_l.substring(0,this.dmg_l.indexOf("("));
                num_dmg_l=Double.parseDouble(this.dmg_l);
            }
            else {
                num_dmg_l=(int) Math.round(Double.parseDouble(this.dmg_l)/10);
                this.dmg_l=Integer.toString((int) Math.round(Double.parseDouble(this.dmg_l)/10));
            }

        }catch (Exception e){
            num_dmg_l=0;
        }
        try{
            if (this.dmg_x.indexOf("(")>-1)
            {
                this.dmg_x=this.dmg_x.substring(0,this.dmg_x.indexOf("("));
                num_dmg_x=Double.parseDouble(this.dmg_x);
            }
            else {
                num_dmg_x=(int) Math.round(Double.parseDouble(this.dmg_x)/10);
                this.dmg_x=Integer.toString((int)Math.round(Double.parseDouble(this.dmg_x)/10));
            }

        }catch (Exception e){
            num_dmg_x=0;
        }
        //weapon name ammo parsing
        if (this.weaponname.indexOf("(")>-1)
        {
            // Example: "Gun (24)" gives wn "(24)" and sets weaponname and name to "Gun". Keeping
            // only digits and dots leaves "24", so weaponammo becomes 24.
            String wn=this.weaponname.substring(this.weaponname.indexOf("("));
            this.weaponname=this.weaponname.substring(0,this.weaponname.indexOf("(")).trim();
            this.name=this.weaponname;
            wn=wn.replaceAll("[^\\d.]", "");
            try{this.weaponammo=Integer.parseInt(wn);}catch (Exception e){} // no whole number in the brackets: the given ammo stays
        }
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        try {
            // The class implements Cloneable, so super.clone succeeds and returns a shallow copy;
            // notelist is shared with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

    }

    public void ConvertNumdamage() {


        // Heat of "NA", "N/A" or any other non-integer text ends as 0 through the catch below.
        // heat must not be null, because this check sits outside the try.
        if (heat.equals("NA")||heat.equals("N/A"))
            numheat = 0;
        try{
            numheat = Integer.parseInt(heat);
        }catch (Exception e)
        {
            numheat=0;
        }

        //Strip out * from damage values

        String t_dmg_s=dmg_s.replace("*","");
        String t_dmg_m=dmg_m.replace("*","");
        String t_dmg_l=dmg_l.replace("*","");
        String t_dmg_x=dmg_x.replace("*","");

        //HARDJUSTICE / TADS types
        try
        {
            // For a value with "(" or "/", only the text before the first "(" is kept, and then
            // only the text before the first "/". Example: "5/3(2)*" loses its "*", then becomes
            // "5/3" and then "5", so num_dmg_s is 5.0. Only the num fields change; dmg_s and the
            // other strings keep their text.
            if (t_dmg_s.matches(".*[(/].*"))
            {
                int i=t_dmg_s.indexOf("(");
                if (i>-1)
                    t_dmg_s=t_dmg_s.substring(0,i);
                i=t_dmg_s.indexOf("/");
                if (i>-1)
                    t_dmg_s=t_dmg_s.substring(0,i);
            }
            // Text such as "-" or an empty string fails to parse and gives 0.
            num_dmg_s=Double.parseDouble(t_dmg_s);
        }
        catch (Exception e) {
            num_dmg_s=0;
        }

        try
        {
            // Medium, long and extreme repeat the same cut and parse.
            if (t_dmg_m.matches(".*[(/].*"))
            {
                int i=t_dmg_m.indexOf("(");
                if (i>-1)
                    t_dmg_m=t_dmg_m.substring(0,i);
                i=t_dmg_m.indexOf("/");
                if (i>-1)
                    t_dmg_m=t_dmg_m.substring(0,i);
            }

            num_dmg_m=Double.parseDouble(t_dmg_m);
        }
        catch (Exception e) {
            num_dmg_m=0;
        }

        try
        {
            if (t_dmg_l.matches(".*[(/].*"))
            {
                int i=t_dmg_l.indexOf("(");
                if (i>-1)
                    t_dmg_l=t_dmg_l.substring(0,i);
                i=t_dmg_l.indexOf("/");
                if (i>-1)
                    t_dmg_l=t_dmg_l.substring(0,i);
            }
            num_dmg_l=Double.parseDouble(t_dmg_l);
        }
        catch (Exception e) {
            num_dmg_l=0;
        }

        try
        {
            if (t_dmg_x.matches(".*[(/].*"))
            {
                int i=t_dmg_x.indexOf("(");
                if (i>-1)
                    t_dmg_x=t_dmg_x.substring(0,i);
                i=t_dmg_x.indexOf("/");
                if (i>-1)
                    t_dmg_x=t_dmg_x.substring(0,i);
            }
            num_dmg_x=Double.parseDouble(t_dmg_x);
        }
        catch (Exception e) {
            num_dmg_x=0;
        }

    }

    /**
     * Parses artillery text into the art_* numbers. Example: for damage "20/10(2)", the "2"
     * between the brackets becomes art_damage_aero, the "10" after the slash becomes art_damage2,
     * and the remaining "20" becomes art_damage.
     */
    public void SetArtilleryWeapons(String blast_range,String max_range,String damage)
    {
        //set artillery values

        String dmg_aero="";
        String dmg_big="";

        try{
            // All five numbers are reset first, so a failure below leaves zeros instead of values
            // from an earlier call.
            art_damage_aero=0;
            art_damage=0;
            art_damage2=0;
            art_range=0;
            art_blast_range=0;

            if (damage.matches(".*[(/].*"))
            {
                int i=damage.indexOf("(");
                if (i>-1)
                {
                    // A "(" without a closing ")" makes substring throw, and the catch then sets
                    // art_damage to 0.
                    dmg_aero=damage.substring(i+1,damage.indexOf(")",i));
                    damage=damage.substring(0,i);
                }
                i=damage.indexOf("/");
                if (i>-1) {
                    dmg_big=damage.substring(i+1);
                    damage = damage.substring(0, i);
                }

                if (dmg_big.length()>0)
                    art_damage2=Double.parseDouble(dmg_big);
                if (dmg_aero.length()>0)
                    art_damage_aero=Double.parseDouble(dmg_aero);

            }
            art_damage=Double.parseDouble(damage);

        }catch (Exception e){
            // A failure in any part zeroes art_damage, but art_damage2 or art_damage_aero keep any
            // value that was parsed before the failure.
            art_damage=0;
        }


        try{art_range=Double.parseDouble(max_range);}catch (Exception e){art_range=0;}

        // A blast range that cannot be parsed defaults to 2, while a range that cannot be parsed
        // defaults to 0.
        try{art_blast_range=Double.parseDouble(blast_range);}catch (Exception e){art_blast_range=2;}

    }

    /**
     * Rebuilds notelist on each call. "A, ,B" gives the items A and B; null notes give an empty
     * list and set notes to "".
     */
    public void SetNoteList(){
        notelist=new ArrayList<String>();
        if (notes!=null) {
            String[] sorok = notes.split(",");
            for (String sor:sorok){
                String ez=sor.trim();
                if (ez.length()>0)
                    notelist.add(ez);
            }
        }
        else
            notes="";

    }



    /**
     * Getters return the fields as stored and never recompute derived values.
     */
    public double getArt_damage() {
        return art_damage;
    }

    public double getArt_range() {
        return art_range;
    }

    public String getArtillery_damage() {
        return artillery_damage;
    }

    public String getArtillery_maxrange() {
        return artillery_maxrange;
    }

    public int getBaseammo() {
        return baseammo;
    }

    public String getDmg_l() {
        return dmg_l;
    }

    public String getDmg_m() {
        return dmg_m;
    }

    public String getDmg_s() {
        return dmg_s;
    }

    public String getDmg_x() {
        return dmg_x;
    }

    public String getHeat() {
        return heat;
    }

    public int getId() {
        return id;
    }

    public int getMechtech_wpn_id(){
        return  mechtech_wpn_id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public double getNum_dmg_l() {
        return num_dmg_l;
    }

    public double getNum_dmg_m() {
        return num_dmg_m;
    }

    public double getNum_dmg_s() {
        return num_dmg_s;
    }

    public double getNum_dmg_x() {
        return num_dmg_x;
    }

    public int getNumheat() {
        return numheat;
    }

    public int getUsedby() {
        return usedby;
    }

    public int getWeaponammo() {
        return weaponammo;
    }

    public int getWeaponcnt() {
        return weaponcnt;
    }

    public int getWeaponheat() {
        return weaponheat;
    }

    public String getWeaponloc() {
        return weaponloc;
    }

    public String getWeaponname() {
        return weaponname;
    }

    public double getWeapontons() {
        return weapontons;
    }

    public String getWpn_type() {
        return wpn_type;
    }

    public boolean isTarget_comp() {
        return target_comp;
    }

    public void setArt_damage(double art_damage) {
        this.art_damage = art_damage;
    }

    public void setArt_range(double art_range) {
        this.art_range = art_range;
    }

    public void setArtillery_damage(String artillery_damage) {
        this.artillery_damage = artillery_damage;
    }

    public void setArtillery_maxrange(String artillery_maxrange) {
        this.artillery_maxrange = artillery_maxrange;
    }

    public void setBaseammo(int baseammo) {
        this.baseammo = baseammo;
    }

    /**
     * Setting a damage or heat string does not update the numeric copies; ConvertNumdamage has to
     * be called afterwards.
     */
    public void setDmg_l(String dmg_l) {
        this.dmg_l = dmg_l;
    }

    public void setDmg_m(String dmg_m) {
        this.dmg_m = dmg_m;
    }

    public void setDmg_s(String dmg_s) {
        this.dmg_s = dmg_s;
    }

    public void setDmg_x(String dmg_x) {
        this.dmg_x = dmg_x;
    }

    public void setHeat(String heat) {
        this.heat = heat;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMechtech_wpn_id(int mechtech_wpn_id) {
        this.mechtech_wpn_id = mechtech_wpn_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * notelist is not rebuilt here; SetNoteList has to be called to bring it in line.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The numeric setters write the copies directly, so the copies can differ from the text until
     * ConvertNumdamage overwrites them.
     */
    public void setNum_dmg_l(double num_dmg_l) {
        this.num_dmg_l = num_dmg_l;
    }

    public void setNum_dmg_m(double num_dmg_m) {
        this.num_dmg_m = num_dmg_m;
    }

    public void setNum_dmg_s(double num_dmg_s) {
        this.num_dmg_s = num_dmg_s;
    }

    public void setNum_dmg_x(double num_dmg_x) {
        this.num_dmg_x = num_dmg_x;
    }

    public void setNumheat(int numheat) {
        this.numheat = numheat;
    }

    public void setTarget_comp(boolean target_comp) {
        this.target_comp = target_comp;
    }

    public void setUsedby(int usedby) {
        this.usedby = usedby;
    }

    public void setWeaponammo(int weaponammo) {
        this.weaponammo = weaponammo;
    }

    public void setWeaponcnt(int weaponcnt) {
        this.weaponcnt = weaponcnt;
    }

    public void setWeaponheat(int weaponheat) {
        this.weaponheat = weaponheat;
    }

    public void setWeaponloc(String weaponloc) {
        this.weaponloc = weaponloc;
    }

    public void setWeaponname(String weaponname) {
        this.weaponname = weaponname;
    }

    public void setWeapontons(double weapontons) {
        this.weapontons = weapontons;
    }

    public void setWpn_type(String wpn_type) {
        this.wpn_type = wpn_type;
    }
}
