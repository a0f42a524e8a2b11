package hu.cylevik.mfportable;

import java.io.Serializable;

public class MechDetail extends UnitDetail implements Serializable {
  String _heatsink_type;
  String _enginetype;
  int _utype;
  int _walking_max;
  int _jumping_max;
  int _maxenginerating;
  int _ahead_max;
  int _acl_max;
  int _ala_max;
  int _act_max;
  int _ara_max;
  int _maxarmor;
  int _art_max;
  int _alt_max;
  int _alleg_max;
  int _arl_max;

  String jumpjettype;
  String _enginename;

  /**
   * The number of free critical slots on the mech.
   */
  int freecrits;
  /**
   * The current freetons on the mech.
   */
  double freetons;
  MechComponent enginecomponent;
  MechCommon mc; // used to acquire the current engine's MechComponent.
  boolean superheavy;
  boolean tripod;
  String _config;
  int _mass;
  int _ahead;
  int _act;
  int _alt;
  int _art;
  int _ala;
  int _ara;
  int _actb;
  int _altb;
  int _artb;
  int _alleg;
  int _arl;
  int _acl;
  int _ict;
  int _ilt;
  int _irt;
  int _ila;
  int _ira;
  int _ill;
  int _irl;
  int _icl;
  int _armor_points;
  String _internaltype;
  int _internalcrits;
  double _internalmass;
  String _chassistype;
  int _enginespeccrits;
  double _enginemass;
  double _enginespecmass;
  int _enginecrits;
  String _gyrotype;
  double _gyromass;
  int _gyrocrits;
  int _cockpitcrits;
  double _cockpitmass;
  int _triplestrength_crits;
  double _triplestrength_mass;
  String _armor_type;
  int _armor_crits;
  double _armor_tonnage;
  int _masc_crits;
  double _masc_tonnage;
  double _heatsink_mass;
  int _heatsink_crits;
  int weaponcrits;
  double weapontons;
  int usedcrits;
  double usedtons;
  int fullcrits;
  int heatcrits;
  int structurecrits;
  int movementcrits;
  int targetingcrits;
  double heattons;
  double structuretons;
  double movementtons;
  double targetingtons;
  int techbase_internal;
  int techbase_gyro;
  int techbase_engine;
  int techbase_heatsink;
  int techbase_armor;
  int techbase_myomer;
  int techbase_movementoptions;
  int techbase_targeting;
  double SHV = 1.0;
  double SHV_M = 1.0;
  int _coolantpod;
  int _coolantpodcrits;
  double _coolantpodmass;

  public void CalculateFactors() {
    superheavy = _mass > 100;
    // Every string field read with contains() must be non-null, or this throws
    // NullPointerException.
    tripod = _config.contains("Tripod");
    // Above 100 tons, SHV halves and SHV_M doubles. Both stay 1 otherwise.
    SHV = superheavy ? .5 : 1;
    SHV_M = superheavy ? 2 : 1;
    _ahead_max = superheavy ? 12 : 9;
    _act_max = _ict * 2;
    _alt_max = _ilt * 2;
    _art_max = _irt * 2;
    _ala_max = _ila * 2;
    _ara_max = _ira * 2;
    _alleg_max = _ill * 2;
    _arl_max = _irl * 2;
    _acl_max = _icl * 2;
    // The maximum counts front locations only. Rear values are clamped below against the same
    // front maximum, one at a time.
    _maxarmor = _ahead_max + _act_max + _alt_max + _art_max + _ala_max + _ara_max + _alleg_max + _arl_max + _acl_max;
    _maxenginerating = 400;
    if (_enginetype.contains("Large"))
      _maxenginerating = 500;
    // Integer division happens before Math.floor, so the result is already truncated: a rating of
    // 400 on a 55-ton mech gives 7. A _mass of 0 throws ArithmeticException.
    _walking_max = (int) Math.floor(_maxenginerating / _mass);

    if (!jumpjettype.contains("Improved")) {
      // Plain jump jets copy num_walking, not the _walking_max just computed.
      _jumping_max = num_walking;
    } else {
      // Improved jets allow 1.5 times walking, rounded up: 5 gives 8.
      _jumping_max = (int) Math.ceil(getNum_walking() * 1.50);
    }
    // Checked last, so a Jump Booster always overrides either value above.
    if (jumpjettype.contains("Jump Booster"))
      _jumping_max = 20;

    // clamp each armor location to its maximum
    boolean fixed = false;
    if (_ahead > _ahead_max) {
      _ahead = _ahead_max;
      fixed = true;
    }
    if (_ala > _ala_max) {
      _ala = _ala_max;
      fixed = true;
    }
    if (_ara > _ara_max) {
      _ara = _ara_max;
      fixed = true;
    }

    if (_alt > _alt_max) {
      _alt = _alt_max;
      fixed = true;
    }
    if (_act > _act_max) {
      _act = _act_max;
      fixed = true;
    }
    if (_art > _art_max) {
      _art = _art_max;
      fixed = true;
    }

    if (_altb > _alt_max) {
      _altb = _alt_max;
      fixed = true;
    }
    if (_actb > _act_max) {
      _actb = _act_max;
      fixed = true;
    }
    if (_artb > _art_max) {
      _artb = _art_max;
      fixed = true;
    }

    if (_alleg > _alleg_max) {
      _alleg = _alleg_max;
      fixed = true;
    }
    if (_arl > _arl_max) {
      _arl = _arl_max;
      fixed = true;
    }
    if (_acl > _acl_max) {
      _acl = _acl_max;
      fixed = true;
    }

    // Total armor is summed again only when some location was clamped. Configs containing "Power"
    // or "Proto" keep their stored total.
    if (fixed) {
      if (_config.contains("Power") || _config.contains("Proto"))
        ;
      else
        _armor_points = _ahead + _act + _alt + _art + _ala + _ara + _alleg + _arl + _actb + _altb + _artb + _acl;
    }

    if (_enginespeccrits < 0)
      _enginespeccrits = 0;

    if (_coolantpod < 0)
      _coolantpod = 0;

    if (tripod) {
      // A tripod has a ninth location, the center leg (_icl/_acl).
      LOC_COUNT = 9;
    } else {
      LOC_COUNT = 8;
    }

    if (mc != null) {
      // The engine component is fetched again only when mc is set and the engine code has changed.
      // Otherwise the cached one is kept.
      if ((this.enginecomponent == null) || (!this.enginecomponent.code.equals(this._enginetype))) {
        this.enginecomponent = mc.getEngineTypeComponent(this._enginetype);
      }
    }
  }

  public void GetTechbaseForComponents() {
    // At 2, each component's techbase comes from its name: "(IS" gives 0, "(C)" gives 1. Anything
    // else falls back to the internal structure's value. Any other techbase is copied to every
    // component.
    if (techbase == 2) {

      // For _utype 0 the chassis type decides, not the internal type.
      if (this._utype == 0) {
        if (this._chassistype.contains("(IS"))
          this.techbase_internal = 0;
        else if (this._chassistype.contains("(C)"))
          this.techbase_internal = 1;
        else
          this.techbase_internal = 0;
      } else {
        if (this._internaltype.contains("(IS"))
          this.techbase_internal = 0;
        else if (this._internaltype.contains("(C)"))
          this.techbase_internal = 1;
        else if (this._internaltype.contains("HarJel"))
          this.techbase_internal = 1;
        else
          this.techbase_internal = 0;
      }

      if (this._gyrotype.contains("(IS"))
        this.techbase_gyro = 0;
      else if (this._gyrotype.contains("(C"))
        this.techbase_gyro = 1;
      else
        this.techbase_gyro = this.techbase_internal;

      if (this._enginename.contains("(IS"))
        this.techbase_engine = 0;
      else if (this._enginename.contains("(C)"))
        this.techbase_engine = 1;
      else
        this.techbase_engine = this.techbase_internal;

      if (this._heatsink_type.contains("(IS"))
        this.techbase_heatsink = 0;
      else if (this._heatsink_type.contains("(C)"))
        this.techbase_heatsink = 1;
      else
        this.techbase_heatsink = this.techbase_internal;

      if (this._armor_type.contains("(IS"))
        this.techbase_armor = 0;
      else if (this._armor_type.contains("(C)"))
        this.techbase_armor = 1;
      else
        this.techbase_armor = this.techbase_internal;

      this.techbase_myomer = this.techbase_internal;

      // Triple-strength myomer forces techbase 0 whatever the internal structure is.
      if (this._triplestrength_crits > 0)
        this.techbase_myomer = 0;

      // Movement options follow the engine, not the internal structure.
      this.techbase_movementoptions = this.techbase_engine;
      this.techbase_targeting = this.techbase_internal;

    } else {
      this.techbase_armor = techbase;
      this.techbase_engine = techbase;
      this.techbase_heatsink = techbase;
      this.techbase_internal = techbase;
      this.techbase_myomer = techbase;
      this.techbase_targeting = techbase;
      this.techbase_gyro = techbase;
      this.techbase_movementoptions = techbase;
    }

  }

  int _legactuator_crits;
  int _actuator_crits;

  public void CalculateUsedTons() {

    // Later checks override earlier ones. Tripod wins over Land, and Land over QuadVee or Quad.
    // Leg actuator crits are forced to 16 for Quad, 12 for Tripod, and 8 otherwise.
    if (_config.contains("Quad")) {
      fullcrits = 66;
      if (_legactuator_crits != 16)
        _legactuator_crits = 16;
    } else {
      fullcrits = 78;
      if (_legactuator_crits != 8)
        _legactuator_crits = 8;
    }

    if (_config.contains("QuadVee"))
      fullcrits = 66;

    if (_config.contains("Land"))
      fullcrits = 78;

    if (_config.contains("Tripod")) {
      fullcrits = 84;
      if (_legactuator_crits != 12)
        _legactuator_crits = 12;
    }

    movementcrits = _triplestrength_crits + _masc_crits + _enginecrits + _enginespeccrits + _jumping_crits
        + _partialwing_crits + _legaes_crits;
    movementtons = _triplestrength_mass + _masc_tonnage + _enginemass + _enginespecmass + _jumping_mass
        + _partialwing_mass + _legaes_mass;
    heatcrits = _heatsink_crits + _coolantpodcrits + _radicalheatsinksystem_crits;
    heattons = _heatsink_mass + _coolantpodmass + _radicalheatsinksystem_mass;
    structurecrits = _internalcrits + _cockpitcrits + _gyrocrits + _actuator_crits + _legactuator_crits + _la_aes_crits
        + _ra_aes_crits + _enviro_sealing_crits + _lam_equipment_crits;
    structuretons = _internalmass + _cockpitmass + _gyromass + _la_aes_mass + _ra_aes_mass + _enviro_sealing_mass
        + _lam_equipment_mass;
    targetingcrits = _nullsignaturedevice_crits + _tarcomp_crits + _voidsignaturedevice_crits + _LPS_crits
        + _blueshield_crits + _physical_crits + _case_eq_crits + _turret_crits;
    targetingtons = _nullsignaturedevice_mass + _tarcomp_mass + _voidsignaturedevice_mass + _LPS_mass + _blueshield_mass
        + _physical_mass + _case_eq_mass + _turret_mass + _poweramplifier_mass;

    usedcrits = movementcrits + heatcrits + structurecrits + _armor_crits + weaponcrits + targetingcrits;
    usedtons = movementtons + heattons + structuretons + _armor_tonnage + weapontons + targetingtons
        + armored_components_mass;
    // Neither value is clamped, so they go negative when a build is over its limits.
    freecrits = fullcrits - usedcrits;
    freetons = _mass - usedtons;
  }

  int _jumping_crits;
  double _jumping_mass;
  int _nullsignaturedevice_crits;
  double _nullsignaturedevice_mass;
  double _poweramplifier_mass;
  int _radicalheatsinksystem_crits;
  double _radicalheatsinksystem_mass;
  int _enviro_sealing_crits;
  double _enviro_sealing_mass;
  int _tarcomp_crits;
  double _tarcomp_mass;
  int _partialwing_crits;
  double _partialwing_mass;
  int _LPS_crits;
  double _LPS_mass;
  int _blueshield_crits;
  double _blueshield_mass;
  int _physical_crits;
  double _physical_mass;
  int _legaes_crits;
  double _legaes_mass;
  int _la_aes_crits;
  double _la_aes_mass;
  int _ra_aes_crits;
  double _ra_aes_mass;
  int num_walking;
  int _lam_equipment_crits;
  double _lam_equipment_mass;
  double armored_components_mass;

  int _voidsignaturedevice_crits;
  double _voidsignaturedevice_mass;
  int LOC_COUNT = 8;
  int _case_eq_crits;
  double _case_eq_mass;
  int _turret_crits;
  double _turret_mass;
}
