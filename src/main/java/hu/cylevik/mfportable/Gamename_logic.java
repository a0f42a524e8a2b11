/*
 * Builds random people, family trees and generated names for a game. GetFamTree first resets
 * per-tree state through ResetGen. It then grows descendants with GenLifePath from a generation-0
 * person and grows ancestors with GenAncestor, starting from that same person, whom it returns as
 * the root. Every person comes from GetPerson, which rolls gender, names, life span and a child
 * count and bumps the shared counters nextindex, maxLeafs, famtreecount and genx. GetNameFromDB
 * produces names in the way sel_appmode selects, and GetUnitName, GetRandomName and the dice
 * helpers reuse the same machinery. Settings come from SetGenParams or the setters and are read
 * during generation, so they must be in place before GetFamTree runs.
 */
package hu.cylevik.mfportable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Gamename_logic {

    /**
     * Letters counted as vowels by GetSyllables and by name modes 3 and 4. The space and hyphen
     * are included, so word breaks act like vowels and end consonant runs, and the accented vowels
     * count too.
     */
    private final static String vovels=" -aeiouéáőúüóöűíy";
    
    /**
     * In name mode 3 the syllable count is RollDice(minsyl, maxsyl, 0), that is minsyl dice with
     * maxsyl sides each, so the defaults roll 3d3 for 3 to 9 syllables.
     */
    private int minsyl=3;
    private int maxsyl=3;
    /**
     * Length bound for generated names: mode 3 stops adding syllables once the result reaches it,
     * and modes 4 and 8 draw a length from 3 up to this value.
     */
    private int maxln=12;

    /**
     * GetPerson rerolls the Gaussian age until it falls between minage and maxage.
     */
    private final static int minage=1;
    private final static int maxage=120;
    /**
     * Child-count rolls outside 0 to maxchildren are rerolled.
     */
    private final static int maxchildren=12;
    private final static int minagetochildren=16;

    /**
     * GetUnitName adds an ordinal number only when its d100 exceeds this, so rolls 81 to 100 give
     * a 20% chance.
     */
    public final static int UNIT_NUMBER_CHANCE=80;
    /**
     * A middle word is added when its d100 exceeds 70, a 30% chance.
     */
    public final static int UNIT_MIDDLENAME_CHANCE=70;
    private final static int maxdescramblelevel=4;

    /**
     * Last word of every unit name, picked with equal chance by GetUnitName.
     */
    public final static String[] COMMON_UNIT_NAMES={"Bandits","Battalion","Borderers","Brigade",
                                                    "Cavaliers","Cavalry","Chasseurs","Charioters",
                                                    "Cheveaux","Commandos","Cuirassiers","Dracons",
                                                    "Dragoons","Fusiliers","Grenadiers","Guards",
                                                    "Highlanders","Hussars","Irregulars","Jaegers","Lancers",
                                                    "Legers","Legion","Light Horse","Phalanx",
                                                    "Raiders","Regulars","Renegades","Riflemen",
                                                    "Striker"};

    /**
     * Optional middle word of a unit name, picked with equal chance.
     */
    public final static String[] COMMON_MIDDLE_NAMES={"Black","Red","Blue","Long","Heavy","Combat","Battle","Bad",
                                                      "Golden","Armored","Panzer","Mech","Assault","Light",
                                                      "Star","Gray","Fallen"};

    /**
     * Percent chance, tested as d100 <= SingleChance in GenLifePath, that a person never marries
     * and has no children.
     */
    private float  SingleChance=5;
    /**
     * Minimum age of a mate at the wedding; a wedding date that would make the mate younger is
     * pushed later.
     */
    private int    MarriageMinimum=18;
    /**
     * Base length in years of a marriage that ends early; GenLifePath adds a Gaussian deviate with
     * sigma 3.
     */
    private int    AverageFirstMarriageLength=7;
    /**
     * Percent chance of a second marriage; each further marriage needs another success against
     * SecondDivorceChance.
     */
    private float  FirstDivorceChance=50;
    private float  SecondDivorceChance=30;
    /**
     * Years after birth, before a sigma-10 spread, after which GenLifePath starts no new marriage.
     */
    private int    MaxMarriage=60;
    /**
     * Percent chance that the last marriage also ends early the way the earlier ones do.
     */
    private float  DieAloneChance=10;
    /**
     * Years between the end of one marriage and the next wedding, before a Gaussian spread with
     * sigma 4.
     */
    private int    NextMarryAfterDivorce=5;
    
    /**
     * Per-mille chance, tested as d1000 <= DisasterChance, that a person's age is cut short and
     * the death cause becomes accident.
     */
    private float  DisasterChance=1;
    private float  MortalIllnessChance=2;
    private float  MortalIllnessPeak=55;
    
    /**
     * Name mode for GetNameFromDB; modes 1, 2, 3, 4 and 8 have branches, and any other value
     * yields an empty name.
     */
    private int sel_appmode=0;
    /**
     * Index into the namegenre list loaded in the constructor; it selects the name source, the
     * ethnic group label and the name order.
     */
    private int sel_ethnic=6;
    /**
     * Index into fusion, the percent chance that mode 2 draws from a secondary genre.
     */
    private int set_ethnicmashup=1;
    /**
     * Gender of the generation-0 person and the gender passed when drawing surnames; 2 lets
     * GetPerson roll 0 or 1.
     */
    private int sel_gender=2;

    /**
     * Read by GetPerson only for people at generation 0 or an ancestor generation built with
     * add_override; GenAncestor rewrites and clears it while climbing the tree.
     */
    private String surname_override="";
    /**
     * Used only for the first person GetPerson builds after ResetGen, and only when non-empty.
     */
    private String givenname_override="";
    /**
     * A value below 2 forces that gender on the same first person; 2 leaves the gender to the
     * caller or the dice.
     */
    private int gender_override=2;


    /**
     * Index into middlechance, the percent chance of a second given name.
     */
    private int set_middlename=1;
    /**
     * Static and shared by every instance; each constructor overwrites it with the current year.
     */
    private static int default_basedate=0;
    private int set_basedate=default_basedate;
    /**
     * set_birth_rate indexes child_peak and child_spread (0 to 2); set_death_rate indexes the
     * seven-entry life-span, fertility and divorce tables (0 to 6).
     */
    private int set_birth_rate=1;
    private int set_death_rate=1;
    /**
     * When true, GetPerson replaces the rolled child count of each person it builds with
     * set_childcount.
     */
    private boolean set_overridefirstgen=false;
    private int set_childcount=0;
    
    private boolean set_ancestors=true;
    private boolean set_descendants=true;
    /**
     * Generations built above and below generation 0; their sum indexes genx, which has eleven
     * slots, so it must stay at 10 or less.
     */
    private int set_ancestors_gen=1;
    private int set_descendants_gen=1;
    
    /**
     * set_divorce allows more than one marriage and early endings in GenLifePath; set_remarriage
     * is read only by GenLifePath_old.
     */
    private boolean set_divorce=true;
    private boolean set_remarriage=true;
    /**
     * In mode 4 a letter is rerolled once this many non-vowels would follow each other, so 3
     * allows at most two in a row.
     */
    private int set_voveldist=3;
    /**
     * 0 names a unit after its owner as "<owner>'s", 1 after a place or planet.
     */
    private int set_unittype=0;
    
    private String ownername="";
    private String ownerplace="";
    
    /**
     * Passed to DatabaseHandler.getPlanets together with set_basedate to choose planets for unit
     * names.
     */
    private int affiliations_id;

    /**
     * Defaults returned by the static getters further down; the working fields above start with
     * the same values.
     */
    private final static int default_dice=2;
    private final static int default_sides=6;
    private final static int default_birth_rate=1;
    private final static int default_death_rate=1;
    private final static int default_middlename=1;
    private final static int default_unittype=0;
    private final static int default_appmode=0;
    private final static int default_ethnic=6;
    private final static int default_ethnicmashup=1;
    private final static int default_gender=2;
    private final static int default_ancestors_gen=1;
    private final static int default_descendants_gen=1;
    private final static int default_voveldist=3;
    public static boolean isDefaultOverridefirstgen(){return false;}
    public static boolean isDefaultRemarriage(){return true;}
    public static boolean isDefaultDivorce(){return true;}
    public static boolean isDefaultAncestors(){return true;}
    public static boolean isDefaultDescendants(){return true;}
    public static boolean isDefaultRollonlyone(){return false;}
    private final static int default_rollagain=0; //0=NO 1=YES
    public static boolean isDefaultFamilytree(){return false;}

    
    //Variables
    private int     effective_ancestors_gen=0;
    /**
     * GetFamTree sets these to set_ancestors_gen and set_descendants_gen when that side was built,
     * otherwise they stay 0.
     */
    private int     effective_descendants_gen=0;
    /**
     * Count of GetPerson calls since ResetGen, mates and siblings included; GetFamTree splits it
     * into the descendant and ancestor parts below.
     */
    private int     maxLeafs;
    private int     maxAncestorLeafs;
    private int     maxDescendantsLeafs;
    /**
     * Largest per-generation head count in genx after GetFamTree.
     */
    private int     maxgenx;
    private int     leaflimit;
    /**
     * Also counts GetPerson calls and is reset by ResetGen.
     */
    private int     famtreecount;
    /**
     * True right after ResetGen and cleared by the first GetPerson call, the only call that
     * honours the given-name and gender overrides.
     */
    private boolean veryfirstelement=false;
    /**
     * Source of person ids; GetFamTree resets it to 0, so ids run 0, 1, 2 and so on within one
     * tree.
     */
    private int     nextindex;

    
    /**
     * The tables ending in x hold one value per death-rate setting (indexes 0 to 6), and ResetGen
     * copies the selected column into the single fields further down. This table is filled in the
     * instance initializer below, which runs before the constructor body.
     */
    private int[]   fertilityminx=new int[7];
    private int[]   fertilitymaxx;
    private int[]   fertilitypeakx;
    private int[]   fertilityspreadx;
    private int[]   firstchildpeakx;
    private int[]   divorcechancex;
 
    //Fertility
     {
        // Minimum parent age at a child's birth; GenAncestor rejects a sibling if either parent
        // would be younger than this.
        fertilityminx[0]=18;
        fertilityminx[1]=16;
        fertilityminx[2]=14;
        fertilityminx[3]=13;
        fertilityminx[4]=18;
        fertilityminx[5]=14;
        fertilityminx[6]=13;
    }
    /**
     * Percent chance of adding one more given name, indexed by set_middlename. GetPerson tests
     * d100 < value, so 100 gives 99% and 0 never adds one.
     */
    private int[]   middlechance;
    /**
     * Cap on extra given names; with 1 a person has one or two given names.
     */
    private int     maxmiddle;
    /**
     * Values picked by ResetGen from the per-setting tables for the current death-rate setting.
     */
    private int fertilitymin;
    private int fertilitymax;
    private int fertilitypeak;
    private int fertilityspread;
    private int firstchildpeak;
    private int divorcechance;
    /**
     * Gaussian mean and sigma of the life span per death-rate setting.
     */
    private int[]   age_peak;
    private int[]   age_spread;
    /**
     * Gaussian mean and sigma of the child count per birth-rate setting.
     */
    private int[]   child_peak;
    private int[]   child_spread;
    /**
     * Percent chance per ethnic-mashup setting that mode 2 draws from a secondary genre.
     */
    private int[]   fusion;

    /**
     * Genres read from the database in the constructor; sel_ethnic indexes this list, so it must
     * lie within its size.
     */
    private List<Namegenre> namegenre;

    
    //Generation counter
    private final static int maxgeneration=5;
    /**
     * Head count per generation, stored at generation + set_ancestors_gen, so generation -1 lands
     * at index 0 when one ancestor generation is built.
     */
    private int[]   genx;
    /**
     * Labels for type ids 0 to 8, used by ResolveGendertype and ResolveGenderText.
     */
    private String[]   genretext;
    
    /**
     * Fills the per-setting tables, takes the current year as this instance's base date and as the
     * shared default, and loads the genre list, so DatabaseHandler must be usable before an
     * instance is built.
     */
    public Gamename_logic() {
        // Maximum parent age at a child's birth per setting; GenAncestor also uses it for
        // siblings, and GenLifePath uses it to end marriages without a divorce.
        fertilitymaxx=new int[7];
        fertilitymaxx[0]=50;
        fertilitymaxx[1]=45;
        fertilitymaxx[2]=40;
        fertilitymaxx[3]=30;
        fertilitymaxx[4]=50;
        fertilitymaxx[5]=40;
        fertilitymaxx[6]=30;
         //Fertility Apex
        fertilitypeakx=new int[7];
        // Peak fertility age per setting, copied by ResetGen.
        fertilitypeakx[0]=30;
        fertilitypeakx[1]=27;
        fertilitypeakx[2]=24;
        fertilitypeakx[3]=22;
        fertilitypeakx[4]=30;
        fertilitypeakx[5]=24;
        fertilitypeakx[6]=22;
        //Fertility Spread
        fertilityspreadx=new int[7];
        fertilityspreadx[0]=5; 
        fertilityspreadx[1]=6;
        fertilityspreadx[2]=7;
        fertilityspreadx[3]=10; 
        fertilityspreadx[4]=8;
        fertilityspreadx[5]=10;
        fertilityspreadx[6]=15;
        //First childborn age peak
        firstchildpeakx=new int[7];
        // Typical age at first child: GenAncestor places each parent about this many years before
        // the child, and GenLifePath plans the first wedding around it.
        firstchildpeakx[0]=28;
        firstchildpeakx[1]=25;
        firstchildpeakx[2]=22;
        firstchildpeakx[3]=18;
        firstchildpeakx[4]=28; 
        firstchildpeakx[5]=22; 
        firstchildpeakx[6]=18;


        //Divorce chance
        divorcechancex=new int[7];
        // Percent chance per setting, tested as d100 < value by GenLifePath_old, that the next
        // child comes from a new mate after a divorce.
        divorcechancex[0]=50;
        divorcechancex[1]=33;
        divorcechancex[2]=25;
        divorcechancex[3]=15;
        divorcechancex[4]=50;
        divorcechancex[5]=25;
        divorcechancex[6]=15;
        
        middlechance=new int[5];
        middlechance[0]=0;
        middlechance[1]=5;
        middlechance[2]=20;
        middlechance[3]=50;
        middlechance[4]=100;
        maxmiddle=1;
        
        age_peak=new int[7];
        age_spread=new int[7];
        // Setting 1 gives a mean life span of 70 with sigma 15; GetPerson rerolls anything outside
        // 1 to 120.
        age_peak[0]=80;
        age_spread[0]=15;
        age_peak[1]=70;
        age_spread[1]=15;
        age_peak[2]=55;
        age_spread[2]=15;
        age_peak[3]=40;
        age_spread[3]=15;
        age_peak[4]=75;
        age_spread[4]=25;
        age_peak[5]=55;
        age_spread[5]=25;
        age_peak[6]=35;
        age_spread[6]=25;
        
        child_peak=new int[3];
        child_spread=new int[3];
        // Setting 1 gives a mean of 2 children with sigma 2, rerolled until it lies between 0 and
        // 12.
        child_peak[0]=1;
        child_spread[0]=1;
        child_peak[1]=2;
        child_spread[1]=2;
        child_peak[2]=3;
        child_spread[2]=3;
        
        fusion=new int[5];
        // Setting 1 means 6% of name draws in mode 2 come from a secondary genre.
        fusion[0]=2;
        fusion[1]=6;
        fusion[2]=18;
        fusion[3]=36;
        fusion[4]=50;
        
        //Auto detect basedate
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // The year comes from the system clock through a "yyyy" pattern, so trees are anchored at
        // the current year unless SetGenParams or setSet_basedate change it.
        set_basedate=Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
        // Writing the static field changes the default seen by every instance.
        default_basedate=set_basedate;
        nextindex=0;
        namegenre=DatabaseHandler.getNamegenre("");
        // Eleven counters, enough while set_ancestors_gen plus set_descendants_gen is at most 10.
        int genxsize=maxgeneration*2+1;
        genx=new int[genxsize];
        for(int i=0;i<genxsize;i++) genx[i]=0;
        genretext=new String[9];
        // Order matters: ResolveGendertype reads a label by index, and ResolveGenderText searches
        // in this order.
        genretext[0]="Male";
        genretext[1]="Female";
        genretext[2]="Gang";
        genretext[3]="Place";
        genretext[4]="Ship";
        genretext[5]="Diceroll";
        genretext[6]="Droid";
        genretext[7]="Planet";
        genretext[8]="Unit";
    
    }

    /**
     * Copies the fertility and divorce values for the current death-rate setting and zeroes the
     * per-tree counters. It must run after the settings are final and before the first GetPerson
     * call of a new tree, since veryfirstelement gates the overrides. A set_death_rate outside 0
     * to 6 throws ArrayIndexOutOfBoundsException here.
     */
    public void ResetGen(){
        
        fertilitymin=fertilityminx[set_death_rate];
        fertilitymax=fertilitymaxx[set_death_rate];
        fertilitypeak=fertilitypeakx[set_death_rate];
        fertilityspread=fertilityspreadx[set_death_rate];
        firstchildpeak=firstchildpeakx[set_death_rate];
        divorcechance=divorcechancex[set_death_rate];
        maxLeafs=0;
        maxAncestorLeafs=0;
        maxDescendantsLeafs=0;
        famtreecount=0;
        veryfirstelement=true;
        
    }

    /**
     * Builds one tree around a generation-0 person: descendants first, then ancestors starting
     * from that same object, so both halves meet in it. With one generation each way, GenLifePath
     * makes the person, mates and children, and GenAncestor then adds parents and siblings above.
     * If both flags are off, an empty Famtree is returned.
     */
    public Famtree GetFamTree (){

        ResetGen();
        
        Famtree root=new Famtree(); 
            Famtree parent=new Famtree();
                Famtree child=new Famtree();
                
        int gender=sel_gender;
        nextindex=0;
        // Clears only the genx slots this tree can touch, from index 0 to set_ancestors_gen +
        // set_descendants_gen.
        for(int g=set_ancestors_gen*-1;g<set_descendants_gen+1;g++) genx[g+set_ancestors_gen]=0;

        effective_ancestors_gen=0;
        effective_descendants_gen=0;
        Famtree firstofdescendants=null;
        if(set_descendants){
            // The descendant pass starts at the base date, and maxLeafs right after it is the
            // descendant head count.
            root=GenLifePath(null, null, gender, 0, set_basedate);
            effective_descendants_gen=set_descendants_gen;
            maxDescendantsLeafs=maxLeafs;
            firstofdescendants=root;
        }

        if(set_ancestors) {
            // Passing the descendants' root makes GenAncestor reuse it at generation 0; with
            // descendants off it is null and a new person is made. The ancestor count is whatever
            // this pass adds on top of the descendant count.
            root=GenAncestor(null, null, gender, 0, set_basedate, firstofdescendants);
            effective_ancestors_gen=set_ancestors_gen;
            maxAncestorLeafs=maxLeafs-maxDescendantsLeafs;
        }

        maxgenx=0;
        // Uses the same index range as the clearing loop above.
        for(int g=set_ancestors_gen*-1;g<set_descendants_gen+1;g++) if(genx[g+set_ancestors_gen]>maxgenx) maxgenx=genx[g+set_ancestors_gen];

        return root;

    }
    
    /**
     * Climbs from one person towards earlier generations, generation being 0 or negative. Each
     * call builds or reuses the person and dates them from birth. While fewer than
     * set_ancestors_gen levels have been climbed, it recursively builds a father and a mother,
     * adds siblings that fit both parents' fertility windows, and links the parents to each other
     * and to the person. It returns the person, whose father and mother lead up the tree.
     */
    public Famtree GenAncestor(Famtree father, Famtree mother, int gender, int generation, int birth, Famtree optimized_root){
        
        List<Famtree> children=new ArrayList<>();
        children.clear();

        Famtree parent=new Famtree();
        List<Famtree> mates=new ArrayList<>();

        if(optimized_root!=null){
            parent=optimized_root;
        }else{
            parent=GetPerson(father, mother, gender, generation, true);
        }
        // Cleared right after the person is named, so only the call made straight after a fresh
        // assignment sees the override. When the father's call returns, the last nested call has
        // cleared it again, so the mother gets no override and draws her own surname. A fixed
        // surname set through SetGenParams is gone after one ancestor pass until it is set again.
        surname_override="";
        gender=parent.getGender();
        // Death is recomputed from the given birth and the age GetPerson rolled, and the current
        // age follows from both.
        parent.setBirth(birth);
        parent.setDeath(parent.getAge()+birth);
        updateCurrentage(parent);
        
            // Recurses while the depth climbed is below set_ancestors_gen: with 1, generation 0
            // builds parents and generation -1 stops, because 1 > 1 is false.
            if(set_ancestors_gen>(-1*generation)){
                
                //Father's birth: about one first-child age before this person's birth
                int fatherdeath=firstchildpeak;
                // Holds the father's birth year: birth minus firstchildpeak minus a rounded
                // sigma-5 deviate. For a person born at B, with firstchildpeak 25 and a deviate of
                // 2, the father is born at B-27.
                fatherdeath=(int)(birth-(fatherdeath+Math.round(GetGaussian(0, 5))));
                //Override parameters for name reusage (ancestor/descendant)
                surname_override=parent.getSurname();
                Famtree father_new=GenAncestor(null, null, 0, generation-1, fatherdeath, null);
                //Mother's birth: about one first-child age before this person's birth
                int motherdeath=firstchildpeak;
                motherdeath=(int)(birth-(motherdeath+Math.round(GetGaussian(0, 5))));
                // The mother's birth year is drawn the same way, independently of the father's.
                Famtree mother_new=GenAncestor(null, null, 1, generation-1, motherdeath, null);

                father=father_new;
                mother=mother_new;
                
                //Generate ancestor's sibling
                int sibling_count=0;
                // The person is sibling 0; siblings are appended after it, and all of them share
                // this one list.
                children.add(parent);
                sibling_count++;
                // Each parent counts at least one child, so the person itself always fits.
                if(father.getNumchildren()<1) father.setNumchildren(1);
                if(mother.getNumchildren()<1) mother.setNumchildren(1);
                // The mother's rolled child count bounds the sibling attempts; a rejected attempt
                // is not retried, so the family can end up smaller than rolled.
                for(int childno=1;childno<mother.getNumchildren();childno++){

                    //Get next childborn
                    int nextchild=(int)Math.round(parent.getBirth()+GetGaussian(0,10));
                    //Both parents still alive and within their fertility window
                    if(nextchild<=mother.getDeath() && nextchild<=father.getDeath()){
                        // Each candidate sibling's year scatters around the person's birth with
                        // sigma 10, so siblings can be older or younger. Both parents must be
                        // alive and between fertilitymin and fertilitymax years old then; setting
                        // 1 needs ages 16 to 45.
                        if(   nextchild>=mother.getBirth()+fertilitymin
                            &&nextchild<=mother.getBirth()+fertilitymax
                            &&nextchild>=father.getBirth()+fertilitymin
                            &&nextchild<=father.getBirth()+fertilitymax){
                            
                             
                            // Siblings get a rolled gender and the father's surname, since the
                            // override is empty by now; they receive no mates or children of their
                            // own.
                            Famtree child_new=GetPerson(father, mother, 2, generation, true);
                            children.add(child_new);
                            // Index sibling_count is the child just added, because the list
                            // already held that many earlier entries.
                            children.get(sibling_count).setBirth(nextchild);
                            children.get(sibling_count).setDeath(children.get(sibling_count).getBirth()+children.get(sibling_count).getAge());
                            updateCurrentage(children.get(sibling_count));
                            sibling_count++;

                        }
                    }
                
                }
                //Correcting mother and father numchildren
                mother.setNumchildren(sibling_count);
                // The mother's count becomes the siblings actually created, and the father is
                // raised to at least that, keeping a larger roll of his own.
                if(father.getNumchildren()<mother.getNumchildren()) father.setNumchildren(mother.getNumchildren());
                    
                // Both parents hold the same list object, so a change made through one shows
                // through the other.
                mother.setChildren(children);
                father.setChildren(children);

                //Linking father mother to each other
                List<Famtree> parents_mates=new ArrayList<>();
                // Each parent's mate list holds only the other parent.
                parents_mates.add(mother);
                mates=new ArrayList<>();
                mates.add(father);

                mother.setMates(mates);
                father.setMates(parents_mates);
                parent.setFather(father);
                parent.setMother(mother);

            }

            
            return parent;

    }

    /**
     * Builds a person born in the given year and, above the last requested generation, their
     * marriages and children. Marriages are laid out one after another in time, the rolled child
     * count is shared among them by length, and each child is built by a recursive call with
     * generation+1.
     */
    public Famtree GenLifePath(Famtree father, Famtree mother, int gender, int generation, int birth){
        
        //Generates a person with marriages and descendants down to set_descendants_gen
        Famtree outcome_anc=new Famtree();
        Famtree outcome_desc=new Famtree();
        List<Famtree> marriages=new ArrayList<>();
        List<Famtree> children=new ArrayList<>();
        marriages.clear();
        children.clear();

        // add_override is true, so at generation 0 a fixed surname applies; children at generation
        // 1 and deeper take the father's surname instead.
        Famtree person=GetPerson(father, mother, gender, generation, true);
        int marriageno=0;
        //Refresh gender
        gender=person.getGender();
        person.setBirth(birth);
        person.setDeath(person.getAge()+birth);
        updateCurrentage(person);
        //Stop at the requested descendant generation
        if(Math.round(set_descendants_gen)>generation){
            
            //1. Single? Otherwise No is definite outcome for this person
            int d100=0;
            // Reached only while generation is below set_descendants_gen, since Math.round of the
            // int setting leaves it unchanged; people of the last generation skip all of this and
            // end with no mates and 0 children.
            d100=RollDice(1,100,0);

            // With SingleChance 5, rolls 1 to 5 end here with no mates, no children and a child
            // count of 0.
            if(d100<=SingleChance) {
                person.setNumchildren(0);
                person.setChildren(children);
                person.setMates(marriages);
                return person;
            }
            
            //Number of marriages: more than one only after a divorce
            if(set_divorce && RollDice(1,100,0)<=FirstDivorceChance){
                
                // A first roll of 40 against 50 gives two marriages; a second roll of 12 against
                // 30 adds a third, and a third roll of 77 stops the count at 3. Without
                // set_divorce there is always exactly one.
                marriageno=2;
                while (RollDice(1,100,0)<=SecondDivorceChance){

                    marriageno++;
                }
                
            }else{
                marriageno=1;
            }
            //Set 1st marriage latest date
            int last_marriage=person.getBirth()+firstchildpeak+(int)Math.round(GetGaussian(0, 5));
            boolean loop_marriages=true;
            // The first wedding is planned at birth + firstchildpeak with sigma 5. The cut-off is
            // birth + MaxMarriage with sigma 10, so 60 years and a deviate of -3 give birth + 57.
            int laststopat=(int)(person.getBirth()+MaxMarriage+Math.round(GetGaussian(0, 10)));
            //No new marriage after this year or after the person's death
            if(laststopat>person.getDeath()) laststopat=person.getDeath();
            for(int j=0;loop_marriages && j<marriageno;j++ ){
                
                // Mates are of the opposite gender, carry no override surname and have no parent
                // links. Their birth scatters around the person's with a sigma that grows by 2 per
                // marriage, and each later mate is on average one more year younger.
                Famtree mate=GetPerson(null, null, 1-gender, generation, false);
                mate.setBirth(person.getBirth()+(int)Math.round(GetGaussian(0,5+(j*2)))+1+j);
                // A planned wedding at B+25 with a mate born at B+10 would make the mate 15, below
                // 18, so the wedding moves to B+28.
                if(last_marriage-mate.getBirth()<MarriageMinimum) last_marriage=mate.getBirth()+MarriageMinimum;
                int last_death=mate.getBirth()+mate.getAge();
                // If the mate's rolled life ends before the wedding, the mate's age is stretched
                // to reach it.
                if(last_death<last_marriage){
                    //Age has to be changed to reproductive age in order to stay married
                    mate.setAge(last_marriage-mate.getBirth());
                    last_death=last_marriage;
                }
                mate.setDeath(last_death);
                updateCurrentage(mate);
                mate.setMarriage(last_marriage);
                marriages.add(mate);
                // Every marriage but the last ends early; the last does so only on a
                // DieAloneChance roll.
                if(set_divorce && (j<marriageno-1 || RollDice(1,100,0)<=DieAloneChance)){
                    
                    // The length is AverageFirstMarriageLength plus a sigma-3 deviate; a negative
                    // result leaves the end at the wedding year.
                    int marriage_end=last_marriage+(int)Math.round(AverageFirstMarriageLength+GetGaussian(0, 3));
                    if(marriage_end>=last_marriage) last_marriage=marriage_end;
                    // If the mate dies first, the marriage ends by death and no divorce is
                    // recorded; otherwise the end year becomes the divorce.
                    if(last_marriage>=marriages.get(j).getDeath()){
                        last_death=marriages.get(j).getDeath();
                    }else{
                        marriages.get(j).setDivorce(last_marriage);
                        last_death=last_marriage;
                    }

                }
                // The next wedding follows the end, whether divorce or the mate's death, by
                // NextMarryAfterDivorce years with sigma 4, and never comes before that end.
                last_marriage=NextMarryAfterDivorce+last_death+(int)Math.round(GetGaussian(0, 4));
                if(last_marriage<last_death) last_marriage=last_death;
 
                
                // The mate just added stays; this only prevents further marriages.
                if(last_marriage>laststopat) loop_marriages=false;
                
            }


            // The lengths stored below are year differences: from the wedding to the divorce, or,
            // without a divorce, to the person's birth + fertilitymax.
            int total_months=0;
            int[] months=new int[marriages.size()];

            for(int j=0;j<marriages.size();j++ ){

                int marriage_end;
                if(marriages.get(j).getDivorce()>0){
                    marriage_end=marriages.get(j).getDivorce();
                }else{
                    marriage_end=fertilitymax+person.getBirth();
                }
                
                months[j]=marriage_end-marriages.get(j).getMarriage();
                total_months=total_months+months[j];
                
            }
            

            //Children are shared out among the marriages by their length
            for(int j=0;j<marriages.size();j++ ){
                
                // Share of the rolled child count, in proportion to length: 3 children over
                // lengths 7 and 14 (total 21) give 1 and 2. If every length is 0, 0/0 is NaN and
                // Math.round turns it into 0 children.
                int local_children=Math.round(person.getNumchildren()*((float)months[j]/total_months));
                // A share above the marriage length in years is cut to one child.
                if(local_children>months[j]) local_children=1;
                boolean loop_children=true;
                for(int k=0;loop_children && k<local_children;k++){
                    //Child born around two years after the wedding
                    int nextchild=(int)(marriages.get(j).getMarriage()+2+Math.round(GetGaussian(0, 5)));
                    // Each child is placed around wedding + 2 with sigma 5, independently of the
                    // others. A date past the divorce or the mate's death is clamped to it, and
                    // that child is the last of this marriage.
                    if(marriages.get(j).getDivorce()>0){
                        if(nextchild>marriages.get(j).getDivorce()) {
                            nextchild=marriages.get(j).getDivorce();
                            loop_children=false;
                        }
                    }
                    if(nextchild>marriages.get(j).getDeath()){
                        nextchild=marriages.get(j).getDeath();
                        loop_children=false;
                    }                   
                    
                    // The person goes into the father or mother slot by gender, and the child's
                    // own gender is rolled.
                    if(gender==0){
                        children.add(GenLifePath(person, marriages.get(j), 2, generation+1, nextchild));
                    }else{
                        children.add(GenLifePath(marriages.get(j), person, 2, generation+1, nextchild));
                    }
                    

                }
            }
        }
        //Set number of children
        person.setNumchildren(children.size());
        // The stored child count is the number of children actually built, not the roll.
        person.setChildren(children);
        person.setMates(marriages);
        return person;

    }

    /**
     * Alternative descendant builder that places children one at a time, each child year stepping
     * from the previous one, and finds or switches a mate for each child. The mate changes when
     * the current one has died, if remarriage is allowed, or on a divorce roll, and an earlier
     * marriage gets a divorce date when a new one starts. Children are built by GenLifePath, so
     * only this person follows this scheme.
     */
    public Famtree GenLifePath_old(Famtree father, Famtree mother, int gender, int generation, int birth){

        Famtree outcome_anc=new Famtree();
        Famtree outcome_desc=new Famtree();
        List<Famtree> marriages=new ArrayList<>();
        List<Famtree> children=new ArrayList<>();
        marriages.clear();
        children.clear();

        // Unlike GenLifePath, add_override is false here, so even at generation 0 the surname
        // comes from the parents or the name source.
        Famtree person=GetPerson(father, mother, gender, generation, false);
        //Refresh gender
        gender=person.getGender();
        person.setBirth(birth);
        person.setDeath(person.getAge()+birth);
        updateCurrentage(person);
        if(Math.round(set_descendants_gen)>generation){

            // The first child year starts at birth + firstchildpeak, and each step moves it by a
            // sigma-5 deviate, which can also move it backwards.
            int last_childborn=firstchildpeak+person.getBirth();
            int mate_index=0;
            boolean stopmarriage=false;
            int last_marriage=0;
            int previous_childborn=0;
            for(int i=0;i<person.getNumchildren();i++){
                
                last_childborn=last_childborn+(int)Math.round(GetGaussian(0, 5));
                // A child year past fertilitymax ends the loop and trims the child count to the
                // children already placed.
                if(last_childborn-person.getBirth()>fertilitymax){
                    person.setNumchildren(i);
                    break;
                }
                
                if(i>0){
                    //Current mate died: remarry if allowed, otherwise a divorce may start a new marriage
                    if(marriages.get(mate_index).getDeath()<last_childborn){
                        // When the current mate has died before this child year, either all
                        // further children are skipped or the next mate index is used.
                        if(!set_remarriage) stopmarriage=true;
                        else mate_index++;
                    }else if(set_divorce && RollDice(1,100,0)<divorcechance){
                        mate_index++;
                    }
                }

                if(!stopmarriage){
                    //Look for a new mate only if there is none at this index yet
                    boolean looking_next=true;
                    // get throws IndexOutOfBoundsException when no mate exists yet at mate_index,
                    // leaving looking_next true.
                    try{
                        marriages.get(mate_index);
                        looking_next=false;
                    }catch(Exception e){
                        //No mate at this index yet
                    }

                    int getlastmate=0;
                    
                    while(looking_next){
                        
                        getlastmate++;
                        // After five failed candidates for a later child the previous mate is used
                        // again; for the first child the search gives up after ten.
                        if(getlastmate>5 && i>0){
                            mate_index--;
                            break;
                        }
                        if(getlastmate>10 && i==0){
                            break;
                        }
                         
                        Famtree mate_desc=GetPerson(null, null, 1-gender, generation, false);
                        mate_desc.setBirth(person.getBirth()+(int)Math.round(GetGaussian(0, 5)));
                        int ageround_this_time=mate_desc.getBirth()+mate_desc.getAge();
                        // The candidate's life is stretched to reach the child year, as in
                        // GenLifePath.
                        if(ageround_this_time<last_childborn){
                            mate_desc.setAge(last_childborn-mate_desc.getBirth());
                            ageround_this_time=last_childborn;
                        }
                        mate_desc.setDeath(ageround_this_time);
                        updateCurrentage(mate_desc);
                        
                        //See if still alive and in the fertility window
                        if(mate_desc.getBirth()+fertilitymin<=last_childborn && mate_desc.getDeath()>=last_childborn){
                            
                            // A candidate is accepted if at least fertilitymin years old at the
                            // child year. The wedding falls within that fertile span before the
                            // child and never before the previous wedding: a child at B+30, a mate
                            // born at B+2 and fertilitymin 16 give B+18 to B+29.
                            int marriage_date=last_childborn-RollDice(1,Math.abs(last_childborn-mate_desc.getBirth()-fertilitymin),0);
                            if(marriage_date<last_marriage) marriage_date=last_marriage;
                            mate_desc.setMarriage(marriage_date);
                            if(mate_index>0){
                                int previous=mate_index-1;
                                //Previous mate still alive: that marriage ended in divorce
                                if(marriages.get(previous).getDeath()>last_childborn){
                                    // If the earlier mate outlives this child year, that marriage
                                    // gets a divorce between the previous child's year and the new
                                    // wedding, not earlier than its own wedding.
                                    int set_newdivorce=mate_desc.getMarriage()-RollDice(1,Math.abs(previous_childborn-mate_desc.getMarriage()),0);
                                    if(set_newdivorce<marriages.get(previous).getMarriage()) set_newdivorce=marriages.get(previous).getMarriage();
                                    marriages.get(previous).setDivorce(set_newdivorce);
                                }
                            }

                            marriages.add(mate_desc);
                            last_marriage=mate_desc.getMarriage();
                            looking_next=false;

                        }
                           
                    }

                    if(gender==0){
                        // Children recurse through GenLifePath, not through this method.
                        children.add(GenLifePath(person, marriages.get(mate_index), 2, generation+1, last_childborn));
                    }else{
                        children.add(GenLifePath(marriages.get(mate_index), person, 2, generation+1, last_childborn));
                    }
                    // Kept for the divorce-date roll of the next mate change.
                    previous_childborn=last_childborn;
  
                }
                
            }
            
        }
        person.setNumchildren(children.size());
        person.setChildren(children);
        person.setMates(marriages);
        return person;

    }
    
    /**
     * Creates one person: it assigns the next id, links the given parents, picks surname, gender
     * and given names, rolls life span, death cause and child count, records the generation and
     * counts the person. Birth is the base date only for parentless people, and GenAncestor and
     * the GenLifePath methods set birth, death and current age again afterwards, so those values
     * are provisional.
     */
    public Famtree GetPerson(Famtree father, Famtree mother, int isgender, int whichgen, boolean add_override){

        Famtree person=new Famtree();
        
        maxLeafs=maxLeafs+1;
        person.setId(nextindex++);

        if(father!=null){
            person.setFather(father);
        }else{
            person.setFather(null);
        }
        if(mother!=null){
            person.setMother(mother);
        }else{
            person.setMother(null);
        }


        //Choose last name
        String father_surname="";
        // A fixed surname wins only when it is non-empty, the caller allows it and the person is
        // at generation 0 or an ancestor generation.
        if(surname_override!=null && surname_override.length()>0 && add_override && whichgen<=0){
            father_surname=surname_override;
        }else{
            //Roll for surname here
            father_surname="";
            // Otherwise the surname passes down from the father, else from the mother, and only
            // parentless people draw a new one.
            if(father!=null) father_surname=father.getSurname();
            if(father==null && mother!=null) father_surname=mother.getSurname();
            if(father==null && mother==null) father_surname=GetNameFromDB(sel_gender, 0);
        }
        
        //Picked gender
        if(gender_override<2&&veryfirstelement) isgender=gender_override; //Hard gender change, overrides dice
        // Once any override has been applied, gender 2 is rolled: d2 minus 1 gives 0 or 1 with
        // equal chance.
        if(isgender==2){
            isgender=0+RollDice(1,2,0)-1;
        }
        
        //Choose given name(s)
        String father_given="";
        if(givenname_override!=null && givenname_override.length()>0&&veryfirstelement){
            father_given=givenname_override;
        }else{
            int addmiddle=1;
            boolean loop_middle=true;
            // With maxmiddle 1 this loop rolls at most once, and a roll below
            // middlechance[set_middlename] makes two given names. Setting 2 uses 20, so rolls 1 to
            // 19 give a 19% chance.
            while(loop_middle && addmiddle<=maxmiddle){
                int dicemiddle=RollDice(1,100,0);
                if(dicemiddle<middlechance[set_middlename]){
                    addmiddle++;
                    loop_middle=true;
                }else{
                    loop_middle=false;
                }
            }
            //Middle name
            for(int k=0;k<addmiddle;k++){
                // Each given name is drawn separately for the person's gender.
                father_given=father_given+" "+GetNameFromDB(isgender,1);
            }
            father_given=father_given.trim(); //remove the leading space
        }
        
        
        // From here on the given-name and gender overrides are ignored until ResetGen runs again.
        veryfirstelement=false;
        
        person.setSurname(UCwords(father_surname));
        person.setGivenname(UCwords(father_given));
        person.setGender(isgender);
        // Only people without parents at creation get an ethnic group label: the generation-0
        // person, mates and every ancestor, since GenAncestor builds parents before linking them.
        if(father==null&&mother==null) person.setEthnic_group(namegenre.get(sel_ethnic).getNamegenre()); //First generation only
        
        // Name order 1 puts the surname first.
        if(namegenre.get(sel_ethnic).getNameorder()==1){
            person.setName(person.getSurname()+" "+person.getGivenname());
        }else{
            person.setName(person.getGivenname()+" "+person.getSurname());
        }
        
        int age=0;
        int tryage=0;
        //Birth for 1st generation only, other ones are set by the caller
        if(father==null&&mother==null) person.setBirth(set_basedate);

    
        //Age
  
            //Roll age 
            boolean loop_age=false;
            do{
                // At death-rate setting 1 the mean is 70 with sigma 15, and a deviate of 69.6
                // rounds to 70; values outside 1 to 120 are rerolled.
                age=(int)Math.round(GetGaussian(age_peak[set_death_rate],age_spread[set_death_rate])); 
                if(age>=minage&&age>=0&&age<=maxage){ 
                    loop_age=false; 
                } else { 
                    loop_age=true; 
                } 
            }while(loop_age==true);
            
            person.setDeathcause("natural");
            // On a 1 in 1000 roll the age becomes d(age)-1, which lies between 0 and age-1.
            if(RollDice(1,1000,0)<=DisasterChance*1){
                age=RollDice(1,age,0)-1; 
                person.setDeathcause("accident"); 
           }
            
        //EO Age function
        if(age<0) age=0;

        int numchild=0;    
        
            //Roll numchild
            boolean loop_numchild=false;
            do{
                // Uses the birth-rate setting; rolls outside 0 to 12 are rerolled.
                numchild=(int)Math.round(GetGaussian(child_peak[set_birth_rate], child_spread[set_birth_rate]));
                if(numchild>=0&&numchild<=maxchildren){
                    loop_numchild=false;
                }else{
                    loop_numchild=true;
                }
            }while(loop_numchild==true);
    

        //No children if under 'minagetochildren'
        if(age<minagetochildren) numchild=0;
        
        // Applies to every person built here while the flag is set.
        if(set_overridefirstgen)numchild=set_childcount;
        //Set age/numchild for actual person
        person.setDeath(person.getBirth()+age);
        // Death uses the provisional birth, and callers replace both for people with parents.
        person.setAge(age);
        
        // The current age is this year minus birth, capped at the life span: someone born 30 years
        // ago with age 70 shows 30, and with age 25 shows 25.
        tryage=Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime()))-person.getBirth();
        person.setCurrentage(tryage>age?age:tryage); //Show current age if person still alive
        person.setNumchildren(numchild);
    
        //Generation counter
        person.setGeneration(whichgen);
        // 0 means no wedding and no divorce; GenLifePath tests getDivorce() > 0.
        person.setMarriage(0);
        person.setDivorce(0);
        try{
            // Counted at generation + set_ancestors_gen.
            genx[set_ancestors_gen+whichgen]++;
        }catch(Exception e){
            genx[whichgen+set_ancestors_gen]=1;
        }
        famtreecount++;

        return person;
        
    }

    /**
     * Same current-age rule as in GetPerson, applied after a caller changes the birth or age.
     */
    private void updateCurrentage(Famtree person){
        int tryage=Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime()))-person.getBirth();
        person.setCurrentage(tryage>person.getAge()?person.getAge():tryage);
    }

    /**
     * nametype 0 serves surnames and 1 given names, and only given names are filtered by gender,
     * stored as gender + 1 in the filter. The branch taken depends on sel_appmode.
     */
    public String GetNameFromDB(int gender, int nametype){
        
        String sql="";
        String result="";
            List<Integer> ids=new ArrayList<>(); 
        Integer gennumb1=1; 
        Integer gennumb2=1; 

        switch(sel_appmode){
            case 1:
                // Builds a filter on genre, gender and name type and picks one matching id
                // uniformly; no match leaves the result empty.
                sql="(namegenre_id="+namegenre.get(sel_ethnic).getId()+")";
                if(nametype==1) sql=sql+" and (gender="+(gender+1)+")";
                sql=sql+" and (nametype="+nametype+")";
                ids=DatabaseHandler.getIds(sql);
                if(ids.size()>0) {
                    result=DatabaseHandler.getName(ids.get(RollDice(1, ids.size(), 0) - 1)).getName();
                }
            break;
            case 2:
                // At mashup setting 1, rolls 1 to 6 use a random secondary genre and the rest use
                // the selected one; with no secondary genres the selected one is used anyway.
                gennumb1=RollDice(1,100,0);
                if(gennumb1<=fusion[set_ethnicmashup]){
                    List<Integer> namegenre_ids=new ArrayList<>();
                    for(Namegenre grp:namegenre){
                        if(grp.isSecondary()) namegenre_ids.add(grp.getId());
                    }
                    if(namegenre_ids.size()==0) {
                        gennumb1=namegenre.get(sel_ethnic).getId();
                    }else{
                        gennumb1=namegenre_ids.get(RollDice(1,namegenre_ids.size(),0)-1);
                    }
                }else{
                    gennumb1=namegenre.get(sel_ethnic).getId();
                }
                sql="(namegenre_id="+gennumb1+")";
                if(nametype==1) sql=sql+" and (gender="+(gender+1)+")";
                sql=sql+" and (nametype="+nametype+")";
                ids=DatabaseHandler.getIds(sql);
                result=DatabaseHandler.getName(ids.get(RollDice(1, ids.size(), 0)-1)).getName();
            break;
            case 3:
                sql="(namegenre_id="+namegenre.get(sel_ethnic).getId()+")";
                if(nametype==1) sql=sql+" and (gender="+(gender+1)+")";
                sql=sql+" and (nametype="+nametype+")";
                ids=DatabaseHandler.getIds(sql);
                // Rolls minsyl dice of maxsyl sides, as described at the fields.
                int syllable_count=RollDice(minsyl,maxsyl,0);
                List<String> syllables=new ArrayList<>();
                // The length check runs before each syllable, so the last syllable can carry the
                // name past maxln.
                for(int g=0;g<syllable_count && result.length()<maxln;g++){
                    // The sql variable is reused here to hold a random donor name from the
                    // selected genre.
                    sql=DatabaseHandler.getName(ids.get(RollDice(1, ids.size(), 0)-1)).getName();
                    syllables.clear();
                    syllables=GetSyllables(sql);
                    // One random syllable of the donor name is taken per step.
                    int pick=RollDice(1,syllables.size(),0)-1;
                    //Separate two consonants from the next syllable
                    if(result.length()>2 && g>0 && (vovels.contains(result.substring(result.length()-1))==false) && (vovels.contains(result.substring(result.length()-2,result.length()-1))==false)) result=result+"`";
                    // A backtick was placed just before this syllable if the name so far ends in
                    // two non-vowels.
                    result=result+syllables.get(pick).trim();
                }
                result=UCwords(result);
            break;
            case 4:
                // d(maxln-2)+2 gives 3 to maxln letters, 3 to 12 with the default.
                int recommended_length=RollDice(1,maxln-2,0)+2;
                String newpart="";
                int vovelcount=0;
                for(int g=0;g<recommended_length;g++){
                    //Reroll while too many consonants follow each other
                    boolean whileloop=true;
                    while(whileloop){
                        // 96 plus d26 gives the codes 97 to 122, that is 'a' to 'z'.
                        newpart=Character.toString((char)(96+RollDice(1, 26, 0)));
                        // vovelcount counts consecutive non-vowels and a vowel resets it; a
                        // rejected letter still counts, so once the limit is hit only a vowel ends
                        // the reroll.
                        if(!vovels.contains(newpart)) vovelcount++;
                        else vovelcount=0;
                        if(vovelcount<set_voveldist){
                            whileloop=false;
                        }else{
                            whileloop=true;
                        }
                    }
                    result=result+newpart;
                }
                result=UCwords(result);
            break;
            case 8:
                sql="";
                // Mode 8 length is ln+2, from 3 to maxln characters.
                int ln=RollDice(1,maxln-2,0);
                int ln_max=ln+2;
                String lastletter="";
                String alphabet="";
                for(int g=0;g<ln_max;g++){
                    // Per character d100: 1 to 60 give a letter; 61 to 71 give a hyphen and 73 to
                    // 79 a slash, but only after the first character, not after another separator
                    // and not in the last position (g < ln+1). Every other case, including 72 and
                    // 80, gives a digit 0 to 9.
                    gennumb2=RollDice(1,100,0);
                    alphabet="";
                    if(gennumb2<=60) alphabet=Character.toString((char)(96+RollDice(1, 26, 0)));
                    if(gennumb2>60 && gennumb2<72 && g>0 && lastletter!="-" && lastletter!="/" && g<ln+1) alphabet="-";
                    if(gennumb2>72 && gennumb2<80 && g>0 && lastletter!="-" && lastletter!="/" && g<ln+1) alphabet="/";
                    if(alphabet.length()<1 || gennumb2>80) alphabet=Integer.toString(RollDice(1, 10, 0)-1);
                    result=result+alphabet;
                    lastletter=alphabet;
                }
                // Letters end up uppercase here.
                result=result.toUpperCase();
            break;
        }        

        return result;
    }

    public String GetPlanetFromDB(){

        // Expects at least one planet; with none, RollDice passes 0 sides to Random.nextInt, which
        // throws IllegalArgumentException.
        List<String> planets=DatabaseHandler.getPlanets(set_basedate, affiliations_id);
        return planets.get(RollDice(1, planets.size(), 0)-1);
        
    }

    /**
     * Builds "<owner>'s" for type 0 or "<place>" for type 1, which an ordinal number may replace,
     * then an optional middle word and a unit word; a rolled 112 with a middle word gives
     * something like "112th Heavy Lancers". All dice are rolled up front.
     */
    public String GetUnitName(){

        int common_unit_count=COMMON_UNIT_NAMES.length;
        int common_middlename_count=COMMON_MIDDLE_NAMES.length;
        int common_unit=RollDice(1, common_unit_count, 0)-1;
        int common_middle=RollDice(1, common_middlename_count, 0)-1;
        int middlename_dice=RollDice(1,100,0);
        int unitnumber_dice=RollDice(1,100,0);
        
        switch(set_unittype){
            case 1:
                if(ownerplace.length()>0){
                    // The place or planet is written into ownername and kept for later calls.
                    ownername=ownerplace;
                }else{
                    ownername=GetPlanetFromDB();
                }
                break;
            case 0:
                if(ownername.length()>0){
                    // Only the last word of an owner name is kept, so "Given Surname" becomes
                    // "Surname", and the shortened value stays in the field.
                    int lastspace=ownername.trim().lastIndexOf(" ");
                    if(lastspace>0) ownername=ownername.substring(lastspace).trim();
                }
                if(ownername.length()<1){
                    //Get surname nicename
                    sel_appmode=1;
                    // sel_appmode is set to 1 permanently, so later GetNameFromDB calls also use
                    // database names, and the helper person also moves the ids and the tree
                    // counters.
                    ownername=GetPerson(null, null, 2, 0, true).getSurname();
                } //If owner name is not supplied then we need a prefix for the units
                break;
        }
       
        String unit=(set_unittype==0)?ownername+"'s":ownername;
        // On a number roll the owner prefix is replaced by the number, not combined with it.
        if(unitnumber_dice>UNIT_NUMBER_CHANCE){
            int getunitnumber=RollDice(1, 300, 0);
            unit=""+Integer.toString(getunitnumber);
            int lastdivide=getunitnumber%10;
            //11th, 12th and 13th
            if(getunitnumber%100>=11 && getunitnumber%100<=13) lastdivide=0;
            // The suffix comes from the last digit, with 11 to 13 in each hundred forced to th:
            // 112 gives 112th and 122 gives 122nd.
            switch(lastdivide){
                case 1:
                    unit=unit+"st";
                    break;
                case 2:
                    unit=unit+"nd";
                    break;
                case 3:
                    unit=unit+"rd";
                    break;
                default:
                    unit=unit+"th";
                    break;
            }
        }
        
        if(middlename_dice>UNIT_MIDDLENAME_CHANCE) unit=unit+" "+COMMON_MIDDLE_NAMES[common_middle];
        
        return unit+" "+COMMON_UNIT_NAMES[common_unit];

    }
    
    /**
     * For any genre but 27, draws one type-1 and one type-0 name from that genre and joins them
     * with the type-1 name first; genre 27 yields a single type-0 name. Each id list must be
     * non-empty, or RollDice passes 0 sides to Random.nextInt, which throws.
     */
    public String GetRandomName(int genre){
        String result="";
        if(genre!=27){
            List<Integer> ids_first=DatabaseHandler.getIds("(namegenre_id="+genre+") and (nametype=0)"); 
            List<Integer> ids_second=DatabaseHandler.getIds("(namegenre_id="+genre+") and (nametype=1)");
            int first=RollDice(1, ids_first.size(), 0);
            int second=RollDice(1, ids_second.size(), 0);
            String father_nickname=DatabaseHandler.getName(ids_first.get(first-1)).getName();
            String father_firstname=DatabaseHandler.getName(ids_second.get(second-1)).getName();
            result=father_firstname+" "+father_nickname;
        }else{
            List<Integer> ids_first=DatabaseHandler.getIds("(namegenre_id="+genre+") and (nametype=0)"); 
            int first=RollDice(1, ids_first.size(), 0);
            result=DatabaseHandler.getName(ids_first.get(first-1)).getName();
        }
        return result;
    }

    /**
     * Splits a name into lowercase pieces: "banda" gives "ban" and "da", and "bant" gives "ban"
     * and "t".
     */
    public List<String> GetSyllables(String name){
        //Simplified syllable split: a piece ends after a vowel, or after the next consonant
        //when two consonants follow the vowel
        List<String> results=new ArrayList<>();
        int position2=0;
        results.clear();
        // The four padding letters are non-vowels and let the two-letter look-ahead read past the
        // end.
        String padded=name.toLowerCase()+"nnnn"; //Padding for the look-ahead
        for(int i=0;i<name.length();i++){
            if(vovels.contains(padded.substring(i,i+1))){
                String s2=padded.substring(i+1,i+2); //next letter
                String s3=padded.substring(i+2,i+3); //next letter after that
                // The i+1 check stops the padding from being taken into a piece, and i skips the
                // consonant that has just joined this piece.
                if(i+1<name.length() && vovels.contains(s2)==false && vovels.contains(s3)==false) i++; //keep the first consonant
                String s1=padded.substring(position2,i+1); //current new element
                results.add(s1);
                position2=i+1;
            }
        }
        // Trailing non-vowels after the last vowel form their own piece, and a name with no vowels
        // comes back whole.
        if(position2<name.length()) results.add(padded.substring(position2,name.length()));
        
        return results;
    }

    /**
     * Rolls maxdie dice with the given sides and returns "total (r1,r2,...)". With setplus 1, each
     * top-face roll adds one more die and is marked (+), and setplusonce limits this to the first
     * such roll. Exploding 2d6 rolling 6, 3, 2 gives "11 (6(+),3,2)".
     */
    public String GetDiceRolls(int maxdie, int sides, int setplus, boolean setplusonce){

        Random rand=new Random();
        int outcome_d=0;
        String outcome_string=""; //diceroll outcome
        boolean keep_going=true;
        for(int i=0;i<maxdie;i++){

            int roll = rand.nextInt(sides)+1;
            outcome_d=outcome_d+roll;
            outcome_string=outcome_string+roll;
            if(setplus==1 && roll==sides && keep_going){
                if(setplusonce) keep_going=false;
                maxdie++;
                outcome_string=outcome_string+"(+)";
            }
            if(i+1<maxdie) outcome_string=outcome_string+",";

        }

        //Outcome is ready
        outcome_string=outcome_d+" ("+outcome_string+")";

        return outcome_string;

    }

    //Cheaper version of rolling dice, with doubleroll capabilities, no outcome string
    public int RollDice(int dice, int sides, int doubleroll){

        // Sums rolls of 1 to sides, so the result lies between dice and dice*sides; with
        // doubleroll 1 every top-face roll adds a die without limit. A sides value below 1 makes
        // Random.nextInt throw IllegalArgumentException, and 0 dice return 0. A new Random is
        // created on every call.
        Random rand=new Random();
        int roll;
        int sum=0;

        for(int i=0;i<dice;i++){
            roll=rand.nextInt(sides)+1;
            sum=sum+roll;
            if(doubleroll==1 && roll==sides){
                dice++;
            }
        } 

        return sum;
        
    }

    /**
     * Polar form of Box-Muller: it draws points in the square until one lies inside the unit
     * circle, turns that point into a standard normal deviate and uses only one of the pair. Mean
     * 70, sigma 15 and a deviate of 0.4 give 76.
     */
    public double GetGaussian(double mean, double sigma) {
        Random m_rand=new Random();
        double x1,x2,w;

        while (true) {
            // Generates two uniform random variables
            x1 = 2.0 * m_rand.nextDouble() - 1.0;
            x2 = 2.0 * m_rand.nextDouble() - 1.0;
            w = x1 * x1 + x2 * x2;
            if (w <= 1.0)
                break;
        }

        //Computes the Box-Muller transformation to get a normal deviate
        double y1=Math.sqrt(-2.0 * Math.log(w) / w) * x1;

        //Scale and translate to get desired mean and standard deviation
        y1=mean + y1 * sigma;

        return y1;
    }

    /**
     * Uppercases the first character and each character after a space, jumping from space to space
     * with indexOf. When no further space exists, indexOf returns -1, which makes befspace 0 and
     * ends the loop.
     */
    public String UCwords(String str){

        StringBuilder sb = new StringBuilder(str);
        int befspace=0;
        try{
            int i=0;
            do{
                sb.replace(i,i+1,sb.substring(i,i+1).toUpperCase());
                befspace=sb.indexOf(" ",i)+1;
                i=befspace;
            } while(befspace>0 && befspace<sb.length()-1);
            str=sb.toString();
        }catch(Exception e){
            //Empty input is returned unchanged
        }
        return str;

    }
    
    public String ResolveGendertype(int id){
        // Ids outside 0 to 8 throw ArrayIndexOutOfBoundsException.
        return genretext[id];
    }


    /**
     * Returns the index of the last label whose text appears in the input, ignoring case, or 0
     * when none does. "Female" contains both "Male" and "Female" and gives 1, because the later
     * match wins.
     */
    public int ResolveGenderText(String genretext){
    int result=0;
    
    for(int i=0;i<this.genretext.length;i++){
        if(genretext.toLowerCase().contains(this.genretext[i].toLowerCase())) result=i;
    }
    
    return result;
    }

    public void setNameIds() {
    }

    /**
     * Replaces the list that sel_ethnic indexes for GetPerson and GetNameFromDB.
     */
    public void setNamegenre(List<Namegenre> namegenre) {
        this.namegenre = namegenre;
    }

    /**
     * The static getters below return the defaults declared near the top.
     */
    public static int getDefaultAppmode() {
        return default_appmode;
    }

    public static int getDefaultMiddlename() {
        return default_middlename;
    }

    public static int getDefaultBirthRate() {
        return default_birth_rate;
    }

    public static int getDefaultDeathRate() {
        return default_death_rate;
    }

    public static int getDefaultEthnic() {
        return default_ethnic;
    }

    public static int getDefaultEthnicmashup() {
        return default_ethnicmashup;
    }

    public static int getDefaultGender() {
        return default_gender;
    }

    public static int getDefaultAncestorsGen() {
        return default_ancestors_gen;
    }

    public static int getDefaultDescendantsGen() {
        return default_descendants_gen;
    }

    public static int getDefaultVoveldist() {
        return default_voveldist;
    }

    public static int getDefaultDice() {
        return default_dice;
    }

    public static int getDefaultSides() {
        return default_sides;
    }

    public static int getDefaultRollagain() {
        return default_rollagain;
    }

    public int getMaxln() {
        return maxln;
    }

    public int getMinsyl() {
        return minsyl;
    }

    public int getMaxsyl() {
        return maxsyl;
    }

    public void setMaxln(int maxln) {
        this.maxln = maxln;
    }

    public void setMinsyl(int minsyl) {
        this.minsyl = minsyl;
    }

    public void setMaxsyl(int maxsyl) {
        this.maxsyl = maxsyl;
    }

    public int getSel_ethnic() {
        return sel_ethnic;
    }

    public int getSel_appmode() {
        return sel_appmode;
    }

    public int getSet_ethnicmashup() {
        return set_ethnicmashup;
    }

    public int getSet_middlename() {
        return set_middlename;
    }

    public int getSet_birth_rate() {
        return set_birth_rate;
    }

    public int getSet_death_rate() {
        return set_death_rate;
    }

    public boolean isSet_overridefirstgen() {
        return set_overridefirstgen;
    }

    public int getSet_childcount() {
        return set_childcount;
    }

    public boolean isSet_ancestors() {
        return set_ancestors;
    }

    public boolean isSet_descendants() {
        return set_descendants;
    }

    public int getSet_ancestors_gen() {
        return set_ancestors_gen;
    }

    public int getSet_descendants_gen() {
        return set_descendants_gen;
    }

    public boolean isSet_divorce() {
        return set_divorce;
    }

    public boolean isSet_remarriage() {
        return set_remarriage;
    }

    public int getSet_unittype() {
        return set_unittype;
    }

    public int getSet_voveldist() {
        return set_voveldist;
    }

    /**
     * Changes the default shared by all instances; the next constructor call overwrites it with
     * the current year, and existing instances keep their own set_basedate.
     */
    public static void setDefault_basedate(int aDefault_basedate) {
        default_basedate = aDefault_basedate;
    }

    public static int getDefault_basedate() {
        return default_basedate;
    }

    public String getSurname_override() {
        return surname_override;
    }

    public String getGivenname_override() {
        return givenname_override;
    }

    public void setSurname_override(String surname_override) {
        this.surname_override = surname_override;
    }

    public void setGivenname_override(String givenname_override) {
        this.givenname_override = givenname_override;
    }

    public int getSet_basedate() {
        return set_basedate;
    }

    /**
     * Copies every generation setting in one call. set_appmode is stored plus one, so 0 selects
     * name mode 1, whereas setSel_appmode stores its value unchanged. DieAloneChance,
     * DisasterChance and the name-length settings keep their own values. It must run before
     * GetFamTree, and again after an ancestor pass if a fixed surname should apply once more.
     */
    public void SetGenParams(
            int    set_appmode,int    set_ethnicgroup,int    set_ethnicmashup,int    set_surnamegender,
            String set_surname_fixed,String set_pickedname,int    set_pickedgender,
            int    set_middlename,int    set_basedate,int    set_birthrate,
            int    set_deathrate,boolean set_overridegen,int    set_numchild,
            boolean set_ancestors,boolean set_descendants,
            int    set_ancestors_gen,int    set_descendants_gen,
            boolean set_divorce,boolean set_remarry, int leaflimit,
            float singlechance, int marriageminimum,
            int firstmarriagelength, float firstdivorcechance,
            float seconddivorcechance, int maxmarriage,
            int nextmarryafterdivorce, int set_unit,
            String set_unitowner, String set_unitplace,
            int affiliations_id
         ){
             
            this.sel_appmode=set_appmode+1;
            this.sel_ethnic=set_ethnicgroup;
            this.set_ethnicmashup=set_ethnicmashup;
            this.sel_gender=set_surnamegender;
            this.surname_override=set_surname_fixed;
            this.givenname_override=set_pickedname;
            this.gender_override=set_pickedgender;
            this.set_middlename=set_middlename;
            this.set_basedate=set_basedate;
            this.set_birth_rate=set_birthrate;
            this.set_death_rate=set_deathrate;
            this.set_overridefirstgen=set_overridegen;
            this.set_childcount=set_numchild;
            this.set_ancestors=set_ancestors;
            this.set_descendants=set_descendants;
            this.set_ancestors_gen=set_ancestors_gen;
            this.set_descendants_gen=set_descendants_gen;
            this.set_divorce=set_divorce;
            this.set_remarriage=set_remarry;
            this.set_unittype=set_unit;
            this.ownername=set_unitowner;
            this.ownerplace=set_unitplace;
            this.affiliations_id=affiliations_id;
            this.leaflimit=leaflimit;
            this.SingleChance = singlechance;
            this.MarriageMinimum = marriageminimum;
            this.AverageFirstMarriageLength = firstmarriagelength;
            this.FirstDivorceChance = firstdivorcechance;
            this.SecondDivorceChance = seconddivorcechance;
            this.MaxMarriage = maxmarriage;
            this.NextMarryAfterDivorce = nextmarryafterdivorce;
            
    }

    public int getEffective_ancestors_gen() {
        return effective_ancestors_gen;
    }

    public int getEffective_descendants_gen() {
        return effective_descendants_gen;
    }

    public List<Namegenre> getNamegenre() {
        return namegenre;
    }

    /**
     * Set by GetFamTree to the number of people the ancestor pass created.
     */
    public int getMaxAncestorLeafs() {
        return maxAncestorLeafs;
    }

    public int getMaxDescendantsLeafs() {
        return maxDescendantsLeafs;
    }

    /**
     * Counts GetPerson calls since ResetGen and moves together with maxLeafs, although the setters
     * can change the two separately.
     */
    public int getFamtreecount() {
        return famtreecount;
    }

    public int getMaxgenx() {
        return maxgenx;
    }

    public int getMaxLeafs() {
        return maxLeafs;
    }

    public void setSel_appmode(int sel_appmode) {
        this.sel_appmode = sel_appmode;
    }

    public void setSel_ethnic(int sel_ethnic) {
        this.sel_ethnic = sel_ethnic;
    }

    public void setSet_ethnicmashup(int set_ethnicmashup) {
        this.set_ethnicmashup = set_ethnicmashup;
    }

    public void setSet_middlename(int set_middlename) {
        this.set_middlename = set_middlename;
    }

    public void setSet_basedate(int set_basedate) {
        this.set_basedate = set_basedate;
    }

    public void setSet_birth_rate(int set_birth_rate) {
        this.set_birth_rate = set_birth_rate;
    }

    public void setSet_death_rate(int set_death_rate) {
        this.set_death_rate = set_death_rate;
    }

    public void setSet_overridefirstgen(boolean set_overridefirstgen) {
        this.set_overridefirstgen = set_overridefirstgen;
    }

    public void setSet_childcount(int set_childcount) {
        this.set_childcount = set_childcount;
    }

    public void setSet_ancestors(boolean set_ancestors) {
        this.set_ancestors = set_ancestors;
    }

    public void setSet_descendants(boolean set_descendants) {
        this.set_descendants = set_descendants;
    }

    public void setSet_ancestors_gen(int set_ancestors_gen) {
        this.set_ancestors_gen = set_ancestors_gen;
    }

    public void setSet_descendants_gen(int set_descendants_gen) {
        this.set_descendants_gen = set_descendants_gen;
    }

    public void setSel_gender(int sel_gender) {
        this.sel_gender = sel_gender;
    }

    public int getSel_gender() {
        return sel_gender;
    }

    public void setSet_divorce(boolean set_divorce) {
        this.set_divorce = set_divorce;
    }

    public void setSet_remarriage(boolean set_remarriage) {
        this.set_remarriage = set_remarriage;
    }

    public void setSet_unittype(int set_unittype) {
        this.set_unittype = set_unittype;
    }

    public void setSet_voveldist(int set_voveldist) {
        this.set_voveldist = set_voveldist;
    }

    public void setEffective_ancestors_gen(int effective_ancestors_gen) {
        this.effective_ancestors_gen = effective_ancestors_gen;
    }

    public void setEffective_descendants_gen(int effective_descendants_gen) {
        this.effective_descendants_gen = effective_descendants_gen;
    }

    public void setFamtreecount(int famtreecount) {
        this.famtreecount = famtreecount;
    }

    public void setMaxAncestorLeafs(int maxAncestorLeafs) {
        this.maxAncestorLeafs = maxAncestorLeafs;
    }

    public void setMaxDescendantsLeafs(int maxDescendantsLeafs) {
        this.maxDescendantsLeafs = maxDescendantsLeafs;
    }

    public void setMaxLeafs(int maxLeafs) {
        this.maxLeafs = maxLeafs;
    }

    public void setMaxgenx(int maxgenx) {
        this.maxgenx = maxgenx;
    }

    public int getNextindex() {
        return nextindex;
    }

    /**
     * GetFamTree resets this to 0 at the start of every tree.
     */
    public void setNextindex(int nextindex) {
        this.nextindex = nextindex;
    }
    
}
