package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.HashMap;

public class AeroCommon extends MechCommon implements Serializable {
   @Override
   public double ResolveBaseWeaponBV(DatabaseHandler dbh,  int weaponid, String _bvtype, String location) {
      double retVal = 0.0D;
      _bvtype = _bvtype.toLowerCase();
      Mechtech_wpn w = null;
      if (location.contains("Ext")) {
         Mechtech_ammo ammo = mechtech_ammo_hash.get(weaponid);
         // Any _bvtype other than "bv2" after lowercasing selects the bv1 value.
         retVal = _bvtype.equals("bv2") ? ammo._bv : ammo._bv1;
      } else {
         w = mechtech_wpn_hash.get(weaponid);
         if (w == null) {
            return 0.0D;
         } else {
            Object base;
            // Artemis and Apollo variants resolve to the plain weapon, so this returns the
            // unmodified base BV; the modifiers are added only in ResolveWeaponBV.
            if (!w._wpn_hmpname.contains("w/ Artemis") && !w._wpn_hmpname.contains("w/Artemis") && !w._wpn_hmpname.contains("+Art") && !w._wpn_hmpname.contains("w/ Apollo")) {
               base = mechtech_wpn_hash.get(w._id);
            } else {
               // Artemis/Apollo variants take their BV from the plain weapon
               base = DatabaseHandler.getWeaponByName(w._wpn_hmpname.replace("w/ Artemis IV", "").replace("w/Artemis IV", "").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV", "").replace("w/ Apollo", "").trim(), w._usedby);
               weaponid = ((Mechtech_wpn)base)._id;
            }

            Mechtech_wpn _w = (Mechtech_wpn)base;
            retVal = _bvtype.equals("bv2") ? _w._bv : _w._bv1;
         }
      }

      return retVal;
   }

   public double ResolveWeaponBV(DatabaseHandler dbh,  AeroDetail ad,  AeroWeapon aw,  String _bvtype) {
      Long a = 0L;
      Long b = a;
      Long c = 0L;
      _bvtype = _bvtype.toLowerCase();
      a = System.currentTimeMillis();

      Mechtech_wpn w;
      double retVal;
      double traitorfactor;
      label70: {
         // Locations containing "Ext" are priced from the ammo table by the same id, with no
         // Artemis or targeting computer factor.
         if (aw.get_weaponloc().contains("Ext")) {
            Mechtech_ammo ammo = mechtech_ammo_hash.get(aw._mechtech_wpn_id);
            traitorfactor = _bvtype.equals("bv2") ? ammo._bv : ammo._bv1;
         } else {
            w = mechtech_wpn_hash.get(aw._mechtech_wpn_id);
            if (w != null) {
               ;
            } else {
               // A weapon id missing from the table contributes 0.0.
               traitorfactor = 0.0D;
               break label70;
            }

            b = System.currentTimeMillis() - a;
            a = System.currentTimeMillis();
            int orgid = 0;
            retVal = 1.0D;
            Mechtech_wpn _w;
            if (!w._wpn_hmpname.contains("w/ Artemis") && !w._wpn_hmpname.contains("w/Artemis") && !w._wpn_hmpname.contains("+Art") && !w._wpn_hmpname.contains("w/ Apollo")) {
               _w = mechtech_wpn_hash.get(w._id);
            } else {
               _w = DatabaseHandler.getWeaponByName(w._wpn_hmpname.replace("w/ Artemis IV", "").replace("w/Artemis IV", "").replace("w/ Artemis V", "").replace("w/Artemis V", "").replace("+Art.V", "").replace("+Art.IV", "").replace("w/ Apollo", "").trim(), w._usedby);
               orgid = _w._id;
               // The multiplier is applied only when the plain weapon was found with a positive
               // id; otherwise the plain BV is used unscaled.
               if (orgid > 0) {
                  if (w._wpn_hmpname.contains("IV")) {
                     retVal *= 1.2D;
                  }

                  // A name containing "IV" also contains "V", so the check on retVal keeps Artemis
                  // IV at 1.2 instead of stacking 1.3; only one of 1.2, 1.3 or 1.15 ever applies.
                  if (retVal == 1.0D && w._wpn_hmpname.contains("V")) {
                     retVal *= 1.3D;
                  }

                  if (retVal == 1.0D && w._wpn_hmpname.contains("Apollo")) {
                     retVal *= 1.15D;
                  }
               }
            }

            b = System.currentTimeMillis() - a;
            a = System.currentTimeMillis();
            traitorfactor = _bvtype.equals("bv2") ? _w._bv : _w._bv1;
            // Example: plain BV 10 with Artemis IV gives 12, and a bv2 targeting computer then
            // gives 15.
            traitorfactor *= retVal;
            if (ad.isTarcomp()) {
               if (w._tc.contains("Y")) {
                  // Machine guns never get the targeting computer bonus, even when _tc allows it.
                  if (!aw._weaponname.contains("Machine")) {
                     if (_bvtype.equals("bv2")) {
                        traitorfactor *= 1.25D;
                     } else {
                        traitorfactor *= 1.2D;
                     }
                  }
                  break label70;
               }
            }

            return traitorfactor;
         }

         return traitorfactor;
      }

      retVal = traitorfactor;
      return retVal;
   }

   public static double getVehicleTypeModifier(String _unittype, String _bvtype) {
      double retval = 1.0D;
      Double aero_fighter_modifier = 1.2D;
      Double conventional_fighter_modifier = 1.1D;
      Double sc_ds_factor = 1.0D;
      Double ship_modifier = 0.8D;
      // Unlike the weapon methods, _bvtype is not lowercased here, so only exact "bv2" or "bv1"
      // match; any other value returns 1.0.
      if (_bvtype.equals("bv2")) {
         HashMap t = new HashMap();
         t.put("Conventional Fighter", conventional_fighter_modifier);
         t.put("Aerospace Fighter", aero_fighter_modifier);
         t.put("Aerospace OmniFighter", aero_fighter_modifier);
         t.put("LAM Fighter Mode", aero_fighter_modifier);
         t.put("Aerodyne Small Craft", sc_ds_factor);
         t.put("Spheroid Small Craft", sc_ds_factor);
         t.put("Aerodyne DropShip", sc_ds_factor);
         t.put("Spheroid DropShip", sc_ds_factor);
         t.put("JumpShip", 0.75D);
         t.put("SubCompact JumpShip", 0.75D);
         t.put("WarShip", ship_modifier);
         t.put("SubCompact WarShip", ship_modifier);
         t.put("Primitive JumpShip", ship_modifier);
         t.put("Monitor (JumpShip Transportable)", ship_modifier);
         t.put("Monitor (Non Transportable)", ship_modifier);
         t.put("Monitor (WarShip Transportable)", ship_modifier);
         t.put("Space Station", 0.7D);
         retval = 0.0D;

         try {
            // An unknown unit type makes get return null, and unboxing it throws; the catch leaves
            // retval at 0.0.
            retval = (Double)t.get(_unittype);
         } catch (Exception e) {
            ;
         }
      }

      if (_bvtype.equals("bv1")) {
         HashMap t = new HashMap();
         t.put("Conventional Fighter", conventional_fighter_modifier);
         t.put("Aerospace Fighter", aero_fighter_modifier);
         t.put("Aerospace OmniFighter", aero_fighter_modifier);
         t.put("LAM Fighter Mode", aero_fighter_modifier);
         t.put("Aerodyne Small Craft", sc_ds_factor);
         t.put("Spheroid Small Craft", sc_ds_factor);
         t.put("Aerodyne DropShip", sc_ds_factor);
         t.put("Spheroid DropShip", sc_ds_factor);
         t.put("JumpShip", ship_modifier);
         t.put("SubCompact JumpShip", ship_modifier);
         t.put("WarShip", sc_ds_factor);
         t.put("SubCompact WarShip", sc_ds_factor);
         t.put("Primitive JumpShip", sc_ds_factor);
         t.put("Monitor (JumpShip Transportable)", sc_ds_factor);
         t.put("Monitor (Non Transportable)", sc_ds_factor);
         t.put("Monitor (WarShip Transportable)", sc_ds_factor);
         t.put("Space Station", ship_modifier);
         retval = 0.0D;

         try {
            retval = (Double)t.get(_unittype);
         } catch (Exception e) {
            ;
         }
      }

      return retval;
   }

}
