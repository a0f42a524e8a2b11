/*
 * Holds the serializable state of one battle: identity and sharing data, start, access and end
 * times, the round and phase counters, its map sheets, two event logs and roster summary totals.
 * Each log exists twice, as a delimited string (battlelog, battlelog_standard) and as a list of
 * LogEntry objects. The GenerateLog methods parse the string into the list, and the
 * GenerateBattleLog methods write the list back into the string; nothing keeps the two forms in
 * step, so callers must run the right conversion. Appending an event with a positive event type,
 * or advancing a round, refreshes timestamp and sets active to 2. RegenerateRoster fills the
 * underscore summary fields from a unit list, then RebuildTps turns the collected type letters
 * into readable names.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class VRS_Battle  implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public final static int OBJECT_VERSION = 1;
    
    /**
     * Static, so every instance shares it; it formats all the date strings below and the default
     * datum of new log entries.
     */
    final static SimpleDateFormat sdt_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    /**
     * Holds the initiative value shared by every unit, or 0 when the units differ; NextRound
     * resets it to 0.
     */
    int initiative = 0;
    
    final static SimpleDateFormat tsformat = new SimpleDateFormat("yyyyMMddHHmmss");

    int id;
    long battle_started;
    long battle_last_access;
    long battle_ended;
    int rounds;
    /**
     * Serialized form of log: records joined by "XBRX", fields joined by "XRNX", in the order
     * datum, unit, phase, round, eventtype, entry.
     */
    String battlelog;
    String battlelog_standard;
    String map_layout;
    List<VRS_Battle_map> vrs_battle_maps;
    long timepassed;
    int battlemode;

    public final SimpleDateFormat FULLDATEFORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
    int battle_level;
    String battle_name;
    int active;
    long timestamp;
    /**
     * Parsed form of battlelog; edits here reach battlelog only after GenerateBattleLog_from_Log
     * runs.
     */
    List<LogEntry> log;
    List<LogEntry> log_standard;    
    int owner_id;
    String sharemode;
    String sharedwith;
    String uniqueid;
    int battlestatus;
    long timerlastupdated;
    
    /*ROSTER DESCRIPTIONS*/
    
    long _sumcost;
    /**
     * These summary fields and _sumcost are written by RegenerateRoster and otherwise only through
     * their setters; _sumunits counts roster slots, including null ones.
     */
    long _sumtons;
    long _sumbv;
    long _sumbv2;
    String _avgrating;
    /**
     * Derived from _utypes by RebuildTps, for example "MV" becomes "Mechs,Vehicles".
     */
    String _tps;
    String _utypes;
    String _rosterdesc;
    int _sumunits;

    /**
     * Starts a battle with end time, elapsed time and battlemode at 0 and empty logs; unlike the
     * longer constructor, it does not parse battlelog or battlelog_standard into the lists.
     */
    public VRS_Battle(int id, long battle_started, long battle_last_access, int rounds, String battlelog, String map_layout, List<VRS_Battle_map> vrs_battle_maps, String battlelog_standard, int battle_level, String battle_name, int active, long timestamp, String uniqueid, int owner_id, String sharemode, String sharedwith) {
        this.id = id;
        this.battle_started = battle_started;
        this.battle_last_access = battle_last_access;
        this.rounds = rounds;
        this.battlelog = battlelog;
        this.battlelog_standard = battlelog_standard;
        this.map_layout = map_layout;
        this.vrs_battle_maps = vrs_battle_maps;
        this.active = active;
        this.timestamp = timestamp;
        this.sharedwith = sharedwith;
        
        // A null or empty uniqueid is replaced by a fresh random UUID, so uniqueid is never null
        // or empty after construction.
        if (uniqueid != null)
            if (uniqueid.length() > 0)
            this.uniqueid = uniqueid;
            else this.uniqueid = UUID.randomUUID().toString();
        else this.uniqueid = UUID.randomUUID().toString();
        this.battle_ended = 0;
        this.timepassed = 0;
        this.battlemode = 0;
        this.battle_level = battle_level;
        this.battle_name = battle_name;
        // The lists start empty even when battlelog holds records; call GenerateLog to load them.
        this.log = new ArrayList<>();
        this.log_standard = new ArrayList<>();
        this.owner_id = owner_id;
        this.sharemode = sharemode;
        initiative = 0;
    }
    
    /**
     * Restores a saved battle with all its counters and parses both log strings into their lists
     * before returning.
     */
    public VRS_Battle(int id, long battle_started, long battle_last_access, long battle_ended, int rounds, String battlelog, String map_layout, List<VRS_Battle_map> vrs_battle_maps, 
            long timepassed, int battlemode, String battlelog_standard, int battle_level, String battle_name, int active, long timestamp, String uniqueid, int owner_id, String sharemode, String sharedwith) {
        this.id = id;
        this.battle_started = battle_started;
        this.battle_last_access = battle_last_access;
        this.battle_ended = battle_ended;
        this.rounds = rounds;
        this.battlelog = battlelog;
        this.battlelog_standard = battlelog_standard;
        this.map_layout = map_layout;
        this.vrs_battle_maps = vrs_battle_maps;
        this.timepassed = timepassed;
        this.battlemode = battlemode;
        this.battle_level = battle_level;
        this.battle_name = battle_name;
        this.active = active;
        this.timestamp = timestamp;
        this.owner_id = owner_id;
        this.sharemode = sharemode;
        this.sharedwith = sharedwith;
        initiative = 0;
        if (uniqueid != null)
            if (uniqueid.length() > 0)
            this.uniqueid = uniqueid;
            else this.uniqueid = UUID.randomUUID().toString();
        else this.uniqueid = UUID.randomUUID().toString();        
        // Must run after battlelog and battlelog_standard are assigned, because both parsers read
        // those fields.
        GenerateLog();
        GenerateLog_standard();
    }
    
    /**
     * Marks the battle as changed: timestamp becomes the current time in milliseconds and active
     * becomes 2.
     */
    public void setTimestamp() {
        timestamp = System.currentTimeMillis();
        this.active = 2;
    }
    
    /**
     * Builds _tps from the letters in _utypes, always in the order M, V, B, P, I, A whatever order
     * the letters come in; "VM" gives "Mechs,Vehicles". A null _utypes is replaced by "", and _tps
     * stays "".
     */
    public void RebuildTps() {
        _tps = "";
        if (_utypes != null) {
            if (_utypes.contains("M")) {
                _tps +=",Mechs";
            }
            if (_utypes.contains("V")) {
                _tps +=",Vehicles";
            }
            if (_utypes.contains("B")) {
                _tps +=",Battle Armors";
            }
            if (_utypes.contains("P")) {
                _tps +=",Protomechs";
            }
            if (_utypes.contains("I")) {
                _tps +=",Infantries";
            }
            if (_utypes.contains("A")) {
                _tps +=",AeroSpaces";
            }
            // Each name is added with a leading comma, so the first comma is dropped; if no letter
            // matched, _tps stays "".
            if (_tps.length() > 1) _tps = _tps.substring(1);
        } else _utypes = "";
    }
    
    /**
     * Sums BV, BV2, tonnage and cost over the roster, averages gunnery and piloting into a rating,
     * and gathers the unit type letters.
     */
    public void RegenerateRoster(List<VRS_Mech> roster) {
        MFCommonRoster locdata = new MFCommonRoster();
        long sumcost = 0;
        long sumtons = 0;
        int sumbv = 0;
        int sumbv2 = 0;
        String utypes = "";
        float avgskill = 0F;
        float avggunnery = 0F;
        // Null entries add nothing to the sums, but roster.size() still counts them in the
        // averages and in _sumunits.
        for (VRS_Mech mech : roster) {
            if (mech != null) {
                sumbv += mech.get_unitActualBV1();
                sumbv2 += mech.get_unitActualBV2();
                // Tonnage is the per-unit count times the mass, truncated to a whole number.
                sumtons += (long) (mech.get_cntperunit() * mech.getMech().get_mass());
                // The compound assignment narrows the double sum back to long, so each unit's cost
                // is truncated when it is added.
                sumcost += (double) mech.get_cntperunit() * mech.getMech().get_cost();
                avggunnery += (float) mech.getGunnery(); //Gunnery Skill
                avgskill += (float) mech.getPiloting(); //Piloting(Pilot) Skill
                if (mech.get_unitABR() != null) {
                    // An abbreviation is appended only if it is not already a substring of utypes,
                    // so each type letter appears once.
                    if (!utypes.contains(mech.get_unitABR()))
                        utypes += mech.get_unitABR();
                }
            }
        }
        // Averages are rounded to the nearest whole number: gunnery values 4 and 5 give 4.5, which
        // rounds to 5. On an empty roster, 0/0 gives NaN and Math.round returns 0, so the rating
        // is looked up for 0 and 0.
        _avgrating = locdata.getRating(Math.round(avggunnery/(float)roster.size()), Math.round(avgskill/(float)roster.size()));
        _sumbv = sumbv;
        _sumbv2 = sumbv2;
        _sumtons = sumtons;
        _sumcost = sumcost;
        _utypes = utypes;
        _sumunits = roster.size();
        // Runs last because it reads the _utypes value assigned just above.
        RebuildTps();
    }
    
    /**
     * A time of 0 or less means the time was never set and is shown as "-".
     */
    public String getBattle_Started_String() {
        if (battle_started > 0)
            return sdt_format.format(new Date(battle_started));
        else return "-";
    }

    public String getBattle_Ended_String() {
        if (battle_ended > 0)
        return sdt_format.format(new Date(battle_ended));
        else return "-";
    }

    public String getBattle_Last_Access_String() {
        if (battle_last_access > 0)
        return sdt_format.format(new Date(battle_last_access));
        else return "-";
    }
    
    public String getTimerLastUpdated_String() {
        if (timerlastupdated > 0)
        return sdt_format.format(new Date(timerlastupdated));
        else return "-";
    }
    
    /**
     * Adds an entry stamped with the current battlemode as its phase and the current rounds as its
     * round. Only the list changes; battlelog is not rewritten.
     */
    public void AppendBattlelog(String entry, int unit, String datum, int eventtype) {
        if (log == null) log = new ArrayList<>();
        // datum must not be null; an empty datum is replaced by the current time.
        if (datum.length() <= 0)
            datum = sdt_format.format(new Date(System.currentTimeMillis()));

        log.add(new LogEntry(datum, entry, unit, battlemode, rounds, eventtype));
        // Event types of 1 or more also mark the battle as changed; 0 and negative types do not.
        if (eventtype > 0) setTimestamp();
    }
    
    /**
     * phase and round fill the phase and round positions, and eventtype is always 0. Unlike
     * AppendBattlelog, this never touches timestamp or active.
     */
    public void AppendStandardBattlelog(String entry, int unit, String datum, int phase, int round) {        
        if (log_standard == null) log_standard = new ArrayList<>();
        if (datum.length() <= 0)
            datum = sdt_format.format(new Date(System.currentTimeMillis()));

        log_standard.add(new LogEntry(datum, entry, unit, phase, round, 0));
    }
    
    /**
     * Advances the round counter, clears the shared initiative and marks the battle as changed.
     */
    public void NextRound() {
        rounds++;
        initiative = 0;
        setTimestamp();
    }
    
    /**
     * Rebuilds log from battlelog, replacing any entries already in the list.
     */
    public void GenerateLog() {
        if (log == null) log = new ArrayList<>();
        log.clear();
        // A null string leaves the list cleared but not null.
        if (battlelog == null) return;
        String[] helper = battlelog.split("XBRX");
        for (String helper1 : helper) {
            String[] logline = helper1.split("XRNX");
            String entr1 = "";
            // Records with five or fewer fields are skipped; split drops trailing empty fields, so
            // a record whose entry text is empty is also skipped.
            if (logline.length > 5) {
                // Fields after the fifth are joined back with "XRNX", so entry text that contains
                // the separator survives: "...XRNX0XRNXhitXRNXleg" yields the entry "hitXRNXleg".
                for (int j = 5; j < logline.length; j++) {
                    entr1 = entr1 + "XRNX" + logline[j];
                }
                if (entr1.length() > 1) entr1 = entr1.substring(4);
                // A record whose unit, phase, round or event type is not an integer is dropped
                // without any error.
                try {
                    log.add(new LogEntry(logline[0], entr1, Integer.parseInt(logline[1]), Integer.parseInt(logline[2]), Integer.parseInt(logline[3]), Integer.parseInt(logline[4])));
                } catch (Exception e) {
                }
            }
        }        
    }
    
    /**
     * Writes log back into battlelog in the format GenerateLog reads and returns the new string; a
     * null or empty list gives "".
     */
    public String GenerateBattleLog_from_Log() {
        String newbattlelog = "";
        if (log != null)
        for (LogEntry battlelog1 : log) {
            newbattlelog += 
                    "XBRX" + 
                    battlelog1.datum + "XRNX" + 
                    battlelog1.unit + "XRNX" + 
                    battlelog1.phase + "XRNX" +
                    battlelog1.round + "XRNX" +
                    battlelog1.eventtype + "XRNX" + 
                    battlelog1.entry;
        }

        // Each record is prefixed with "XBRX", so the first four characters are dropped.
        if (newbattlelog.length() > 0) newbattlelog = newbattlelog.substring(4);
        battlelog = newbattlelog;
        return battlelog;
    }
    
    /**
     * Same parsing as GenerateLog, applied to battlelog_standard and log_standard.
     */
    public void GenerateLog_standard() {
        if (log_standard == null) log_standard = new ArrayList<>();
        log_standard.clear();
        if (battlelog_standard == null) return;
        if (battlelog_standard.length() > 0) {
            String[] helper = battlelog_standard.split("XBRX");
            for (String helper1 : helper) {
                String[] logline = helper1.split("XRNX");
                String entr1 = "";
                if (logline.length > 5) {
                    for (int j = 5; j < logline.length; j++) {
                        entr1 = entr1 + "XRNX" + logline[j];
                    }
                    if (entr1.length() > 1) entr1 = entr1.substring(4);
                    try {
                        log_standard.add(new LogEntry(logline[0], entr1, Integer.parseInt(logline[1]), Integer.parseInt(logline[2]), Integer.parseInt(logline[3]), Integer.parseInt(logline[4])));
                    } catch (Exception e) {
                    }
                }
            }        
        }
    }
    
    /**
     * Same serialization as GenerateBattleLog_from_Log, applied to log_standard and
     * battlelog_standard.
     */
    public String GenerateBattleLog_standard_from_Log_Standard() {
        String newbattlelog = "";
        if (log_standard != null)
        for (LogEntry battlelog1 : log_standard) {
            newbattlelog += 
                    "XBRX" + 
                    battlelog1.datum + "XRNX" + 
                    battlelog1.unit + "XRNX" + 
                    battlelog1.phase + "XRNX" +
                    battlelog1.round + "XRNX" +
                    battlelog1.eventtype + "XRNX" + 
                    battlelog1.entry;
        }

        if (newbattlelog.length() > 0) newbattlelog = newbattlelog.substring(4);
        battlelog_standard = newbattlelog;
        return battlelog_standard;
    }
    
    /**
     * Each entry gets a "<br/>" prefix, including the first, with its datum in <i> tags; the entry
     * text is added unchanged.
     */
    public String getBattleLog_from_Log() {
        String newbattlelog = "";
        if (log != null)
        for (LogEntry ll : log) {
            newbattlelog += "<br/><i>" + ll.datum + "</i>: " + ll.entry;
        }
        return newbattlelog;
    }
    
    /**
     * Keeps only entries whose text contains mechname and removes that name from the text; an
     * empty mechname matches every entry.
     */
    public String getBattleLog_from_Log(String mechname) {
        String newbattlelog = "";
        if (log != null)
        for (LogEntry battlelog1 : log) {
            if (battlelog1.entry.contains(mechname)) newbattlelog += "\n" + battlelog1.datum + ": " + battlelog1.entry.replace(mechname, "");
        }
        return newbattlelog;
    }
    
    /**
     * Builds a multi-line summary: the phase name, the round during battlemode 1 to 99, the start
     * time once battlemode is positive, then the map sheet names.
     */
    public String getShortDesc() {
        String battlephase = VRSCommon.GetPhase(battlemode);
        
        String desc = "";
        // A phase name of one character or less is shown as "FINISHED".
        if (battlephase.length() <= 1)
            battlephase = "FINISHED";
        desc += battlephase;
        if (battlemode < 100 && battlemode > 0) {
            desc += ", Round " + rounds; 
        }
        if (battlemode > 0) desc += "\nStarted in " + FULLDATEFORMAT.format(battle_started);
        // vrs_battle_maps must be non-null here; each name is prefixed with ", ", and the first
        // prefix is dropped.
        if (vrs_battle_maps.size() > 0) {
            desc += "\n";
            String mapname = "";
            for (VRS_Battle_map vrs_map : vrs_battle_maps) {
                mapname += ", " + vrs_map.mapsheet_name;
            }
            if (mapname.length() > 2) desc += mapname.substring(2);
        }
        return desc;
    }
    
    /**
     * Sets initiative to the value every unit shares, or to 0 if any unit differs or the list is
     * empty: values 3, 3, 5 give 0.
     */
    public void SetInitiativeFromMechs(List<VRS_Mech> mechs) {
        initiative = mechs.size() > 0 ? mechs.get(0).initiative : 0;
        for (VRS_Mech mech : mechs) {
            if (mech.initiative != initiative) {
                initiative = 0;
                break;
            }
        }
    }

    public int getActive() {
        return active;
    }

    public long getBattle_ended() {
        return battle_ended;
    }

    public long getBattle_last_access() {
        return battle_last_access;
    }

    public int getBattle_level() {
        return battle_level;
    }

    public String getBattle_name() {
        return battle_name;
    }

    public long getBattle_started() {
        return battle_started;
    }

    public String getBattlelog() {
        return battlelog;
    }

    public String getBattlelog_standard() {
        return battlelog_standard;
    }

    public int getBattlemode() {
        return battlemode;
    }

    public int getBattlestatus() {
        return battlestatus;
    }

    public int getId() {
        return id;
    }

    public int getInitiative() {
        return initiative;
    }

    public String getMap_layout() {
        return map_layout;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public int getRounds() {
        return rounds;
    }

    public SimpleDateFormat getSdt_format() {
        return sdt_format;
    }

    /**
     * Returns "" instead of null.
     */
    public String getSharedwith() {
        return sharedwith != null ? sharedwith : "";
    }

    public String getSharemode() {
        return sharemode;
    }

    public long getTimepassed() {
        return timepassed;
    }

    public long getTimerlastupdated() {
        return timerlastupdated;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public List<VRS_Battle_map> getVrs_battle_maps() {
        return vrs_battle_maps;
    }

    public String get_avgrating() {
        return _avgrating;
    }

    public String get_rosterdesc() {
        return _rosterdesc;
    }

    public long get_sumbv() {
        return _sumbv;
    }

    public long get_sumbv2() {
        return _sumbv2;
    }

    public long get_sumcost() {
        return _sumcost;
    }

    public long get_sumtons() {
        return _sumtons;
    }

    public int get_sumunits() {
        return _sumunits;
    }

    public String get_tps() {
        return _tps;
    }

    public String get_utypes() {
        return _utypes;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setBattle_ended(long battle_ended) {
        this.battle_ended = battle_ended;
    }

    public void setBattle_last_access(long battle_last_access) {
        this.battle_last_access = battle_last_access;
    }

    public void setBattle_level(int battle_level) {
        this.battle_level = battle_level;
    }

    public void setBattle_name(String battle_name) {
        this.battle_name = battle_name;
    }

    public void setBattle_started(long battle_started) {
        this.battle_started = battle_started;
    }

    public void setBattlelog(String battlelog) {
        this.battlelog = battlelog;
    }

    public void setBattlelog_standard(String battlelog_standard) {
        this.battlelog_standard = battlelog_standard;
    }

    public void setBattlemode(int battlemode) {
        this.battlemode = battlemode;
    }

    public void setBattlestatus(int battlestatus) {
        this.battlestatus = battlestatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitiative(int initiative) {
        this.initiative = initiative;
    }

    public void setMap_layout(String map_layout) {
        this.map_layout = map_layout;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public void setSharedwith(String sharedwith) {
        this.sharedwith = sharedwith;
    }

    public void setSharemode(String sharemode) {
        this.sharemode = sharemode;
    }

    public void setTimepassed(long timepassed) {
        this.timepassed = timepassed;
    }

    public void setTimerlastupdated(long timerlastupdated) {
        this.timerlastupdated = timerlastupdated;
    }

    /**
     * Unlike setTimestamp(), this overload leaves active unchanged.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public void setVrs_battle_maps(List<VRS_Battle_map> vrs_battle_maps) {
        this.vrs_battle_maps = vrs_battle_maps;
    }

    public void set_avgrating(String _avgrating) {
        this._avgrating = _avgrating;
    }

    public void set_rosterdesc(String _rosterdesc) {
        this._rosterdesc = _rosterdesc;
    }

    public void set_sumbv(long _sumbv) {
        this._sumbv = _sumbv;
    }

    public void set_sumbv2(long _sumbv2) {
        this._sumbv2 = _sumbv2;
    }

    public void set_sumcost(long _sumcost) {
        this._sumcost = _sumcost;
    }

    public void set_sumtons(long _sumtons) {
        this._sumtons = _sumtons;
    }

    public void set_sumunits(int _sumunits) {
        this._sumunits = _sumunits;
    }

    public void set_tps(String _tps) {
        this._tps = _tps;
    }

    public void set_utypes(String _utypes) {
        this._utypes = _utypes;
    }
    
}
