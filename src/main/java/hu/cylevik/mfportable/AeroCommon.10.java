package hu.cylevik.mfportable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Cost lookups for aerospace units: equipment lists, life support, and per-type prices for
 * engines, armor and heat sinks read from the component lists.
 */
public class AeroCommon extends MechCommon implements Serializable
{

	/**
	 * Final items for display a calculated element
	 */
	public class CostResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final String txt;
		final BigDecimal cost;
		final String techrating;
		final String availability;
		final String introduction;

		/**
		 * This short form sets rating A, availability A-A-A and introduction ES.
		 */
		public CostResult(String txt, double cost)
		{
			this.txt = txt;
			// new BigDecimal(double) keeps the exact binary value of the double, so a cost like
			// 0.1 is stored with many digits.
			this.cost = new BigDecimal(cost);
			this.techrating = "A";
			this.availability = "A-A-A";
			this.introduction = "ES";
		}

		public CostResult(String txt, double cost, String techrating, String availability, String introduction)
		{
			this.txt = txt;
			this.cost = new BigDecimal(cost);
			this.techrating = techrating;
			this.availability = availability;
			this.introduction = introduction;
		}

		public CostResult(String txt, BigDecimal cost, String techrating, String availability, String introduction)
		{
			this.txt = txt;
			this.cost = cost;
			this.techrating = techrating;
			this.availability = availability;
			this.introduction = introduction;
		}
	}

	public final List<AeroComponent> enginetypes;
	public final List<AeroComponent> armortypes;

	public final List<AeroComponent> heatsinktypes;

	/**
	 * Return with the cost list for aerospace equipments
	 * 
	 * @param detail
	 *            The aerospaceunit details
	 * @return Summarized results of the calculated costs
	 */
	public List<CostResult> getEquipmentCosts(AeroDetail detail)
	{
		List<CostResult> costList = new ArrayList<CostResult>();
		// These running totals for the hyperdrive are filled inside the loop and read after it
		// only when a K-F drive was found.
		BigDecimal kf_hyper_cost = BigDecimal.valueOf(0.0);
		BigDecimal hyper_coil_cost = BigDecimal.valueOf(0.0);
		BigDecimal hyper_power_systems_cost = BigDecimal.valueOf(0.0);
		boolean has_kfdrive = false;
		boolean primitive = false;
		boolean has_lith = false;
		for (AeroEquipment aeroequip : detail.getAeros_equipments())
		{
			// Names are matched by substring, so one item can trigger several branches. This flag
			// keeps an item that any branch priced out of the generic fallback at the end.
			boolean equipmentset = false;
			// Unit types split into 10 or below, 11 to 19, and 20 to 39. An item matched here on a
			// type of 40 or more adds no entry but still counts as priced.
			if (aeroequip._equipment.contains("Cockpit") || aeroequip._equipment.contains("Command Console"))
			{
				// Conventional fighters
				if (detail._utype <= 10)
				{
					// Conventional fighters pay 4,000 per unit of cockpit mass, so mass 3 gives
					// 12,000.
					BigDecimal cockpitcost = BigDecimal.valueOf(4000.0 * aeroequip.get_equipmentmass());
					costList.add(new CostResult("Cockpit/Controls, Avionics (Conv.Fighter)", cockpitcost, "C", "C-D-C",
							"ES"));
				}
				// Fighters
				if ((detail._utype > 10 && detail._utype < 20))
				{
					if (aeroequip._mechtech_wpn_id > 0)
					{
						// Get Mechtech item cost
						AeroComponent comp = getCockpitComponentByWpnId(aeroequip._mechtech_wpn_id);
						costList.add(new CostResult(comp.name, comp.cost, comp.techrating, comp.availability,
								comp.introduction));
					} else
					{
						// Normal cockpit and controls
						BigDecimal cockpitcost = BigDecimal.valueOf(200000.0);
						costList.add(new CostResult("Cockpit/Controls (Aerospace Fighter)", cockpitcost, "C", "C-C-C",
								"ES"));
					}
					// Sensors
					BigDecimal sensorcost = BigDecimal.valueOf(2000.0 * detail._mass);
					costList.add(new CostResult("Sensors (Aerospace Fighter)", sensorcost, "C", "C-C-C", "ES"));
				}
				// All larger ships
				if (detail._utype < 40 && detail._utype >= 20)
				{
					// Bridge cost grows with unit mass, so mass 5,000 gives 10 × 5,000 + 200,000 =
					// 250,000.
					BigDecimal cockpitcost = BigDecimal.valueOf(10 * detail._mass + 200000.0);
					costList.add(new CostResult("Bridge", cockpitcost, "C", "C-C-C", "ES"));
					// Sensors
					BigDecimal sensorcost = BigDecimal.valueOf(80000.0);
					costList.add(new CostResult("Sensors (Dropship or Small Craft)", sensorcost, "C", "C-C-C", "ES"));
				}
				equipmentset = true;
			}

			if (aeroequip._equipment.contains("Bridge"))
			{
				// Bridge
				BigDecimal cockpitcost = BigDecimal.valueOf(10 * detail._mass + 200000.0);
				costList.add(new CostResult("Bridge", cockpitcost, "C", "C-C-C", "ES"));
				// Sensors
				BigDecimal sensorcost = BigDecimal.valueOf(80000.0);
				costList.add(new CostResult("Sensors (Dropship or Small Craft)", sensorcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("VSTOL"))
			{
				// Mass is added, not multiplied, so mass 1 gives 5,001.
				BigDecimal vstol_equip_cost = BigDecimal.valueOf(aeroequip.get_equipmentmass() + 5000.0);
				costList.add(new CostResult("VSTOL Equipment", vstol_equip_cost, "C", "C-D-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Thruster"))
			{
				BigDecimal thrstrcost = BigDecimal.valueOf(25000.0);
				costList.add(new CostResult("Attitude Thrusters", thrstrcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Fire Control Computer"))
			{
				// Fire Control Computer
				BigDecimal fccomputercost = BigDecimal.valueOf(100000.0);
				costList.add(new CostResult("Fire Control Computer", fccomputercost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			// Names containing "Fire" or "ATAC" are excluded so fire control and ATAC items are
			// not also billed as a plain computer.
			if (aeroequip._equipment.contains("Computer") && !aeroequip._equipment.contains("Fire") && !aeroequip._equipment.contains("ATAC"))
			{
				// Computer
				BigDecimal fccomputercost = BigDecimal.valueOf(200000.0);
				costList.add(new CostResult("Computer", fccomputercost, "B", "C-C-C", "ES"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("SRCS"))
			{
				// Unknown ids are priced as generic equipment
				if ((aeroequip._mechtech_wpn_id == 1017 || aeroequip._mechtech_wpn_id == 1394
						|| aeroequip._mechtech_wpn_id == 1395))
				{
					// ASRCS costs 6,250 + 12,500 × mass, so mass 0.5 gives 12,500.
					BigDecimal acc = BigDecimal.valueOf(6250.0).add(BigDecimal.valueOf(12500.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("ASRCS", acc, "C","E-X-F","3067"));
					equipmentset = true;
				} else if ((aeroequip._mechtech_wpn_id == 1016 || aeroequip._mechtech_wpn_id == 1393))
				{
					BigDecimal acc = BigDecimal.valueOf(5000.0).add(BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("SRCS", acc, "C","E-X-F","3067"));
					equipmentset = true;
				}
			}
			if (aeroequip._equipment.contains("Caspar"))
			{
				// Unknown ids are priced as generic equipment
				if ((aeroequip._mechtech_wpn_id == 1019 || aeroequip._mechtech_wpn_id == 1404))
				{
					BigDecimal acc = BigDecimal.valueOf(50000.0).add(BigDecimal.valueOf(20000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("Caspar II", acc, "E","X-X-F","3082"));
					equipmentset = true;
				} else if ((aeroequip._mechtech_wpn_id == 1018 || aeroequip._mechtech_wpn_id == 1403))
				{
					BigDecimal acc = BigDecimal.valueOf(500000.0).add(BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(
							aeroequip._equipmentmass)));
					costList.add(new CostResult("Caspar SDS", acc, "C","E-X-X","2695"));
					equipmentset = true;
				}
			}		
			if (aeroequip._equipment.contains("Robotic Equipment"))
			{
				BigDecimal acc = BigDecimal.valueOf(5000.0).add(BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(
						aeroequip._equipmentmass)));
				costList.add(new CostResult("Smart Robotic Control System", acc,"C","E-X-F","3067"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Fuel"))
			{
				double fuel_tanks_cost = 200.0*aeroequip._equipmentmass;
				costList.add(new CostResult("Fuel Tanks and Pumps",fuel_tanks_cost, "B","A-A-A","PS"));
				equipmentset = true;
			}
			// "No Sail" also contains "Sail" and must be excluded. The sail cost is also added to
			// kf_hyper_cost, so the drive multipliers after the loop apply to it. Sail mass 2
			// gives 100,000.
			if (aeroequip._equipment.contains("Sail") && !aeroequip._equipment.contains("No Sail"))
			{
				// Sail
				BigDecimal sailcost = BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(aeroequip
						.get_equipmentmass()));
				costList.add(new CostResult("Sail", sailcost, "D", "E-E-D", "2220"));
				// Kearny Fuchida Hyperdrive
				kf_hyper_cost = kf_hyper_cost.add(sailcost);
				equipmentset = true;
			}
			// Id 1400 counts as a hyperpulse generator whatever its name.
			if (aeroequip._equipment.contains("Hyperpulse Generator") || 
				aeroequip._equipment.contains("HPG") || 
				aeroequip._mechtech_wpn_id==1400)
			{
				// Hyperpulse Generator
				BigDecimal hypgencost = BigDecimal.valueOf(1E9);
				costList.add(new CostResult("Hyperpulse Generator", hypgencost, "E", "E-X-F", "2655"));
				equipmentset = true;
			}
			
			if (aeroequip._equipment.contains("Energy Storage"))
			{
				// Energy Storage
				BigDecimal storagecost = BigDecimal.valueOf(1E6).multiply(BigDecimal.valueOf(aeroequip._equipmentcnt));
				// This is priced by count, not mass, so 3 batteries give 3,000,000.
				costList.add(new CostResult("Energy Storage Batteries", storagecost, "D", "C-E-D", "2131"));
				equipmentset = true;
			}
			
			/* LF Battery */
			if (aeroequip._equipment.contains("Lithium Fusion"))
			{
				// The entry itself costs zero. Its effect is the has_lith flag, which raises the
				// hyperdrive multiplier after the loop.
				costList.add(new CostResult("LF Battery", 0.0, "D","E-F-E", "2529"));
				has_lith = true;
				equipmentset = true;
			}
			// Only type 10 is priced here. On other types the item falls through to generic
			// pricing unless another branch catches it.
			if (detail._utype == 10 && aeroequip._equipment.contains("Power Amplifier"))
			{
				// Power Amplifier
				BigDecimal ampcost = BigDecimal.valueOf(20000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult("Power Amplifier", ampcost, "D", "B-C-B", "ES"));
				equipmentset = true;
			}

			if (aeroequip._equipment.contains("Naval Tug Adaptor") || aeroequip._equipment.contains("Towing Adapter"))
			{
				// Naval Tug Adaptor
				BigDecimal tugcost = BigDecimal.valueOf(100000.0);
				costList.add(new CostResult("Naval Tug Adaptor", tugcost, "C", "C-C-C", "ES"));
				equipmentset = true;
			}
			// Each stage adds onto the running total, so after this block kf_hyper_cost holds any
			// sail cost seen so far plus coil, initiator, controller, tankage and charger. With a
			// drop-ship capacity of 2 the coil is 210,000,000, the initiator 35,000,000 and the
			// charger 900,000.
			if (aeroequip._equipment.contains("K-F Hyperdrive")
					|| aeroequip._equipment.contains("Kearny-Fuchida Hyperdrive"))
			{
				// Coil
				BigDecimal hypercoilcost = BigDecimal.valueOf(60000000L).add(
						BigDecimal.valueOf(75000000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Drive Coil", hypercoilcost, "D", "D-E-D", "2107"));
				hyper_coil_cost = kf_hyper_cost.add(hypercoilcost);

				// Initiator
				BigDecimal init_cost = BigDecimal.valueOf(25000000L).add(
						BigDecimal.valueOf(5000000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Initiator", init_cost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_coil_cost.add(init_cost);

				// Controller
				BigDecimal hypercontrollercost = BigDecimal.valueOf(50000000L);
				costList.add(new CostResult("K-F Drive,Controller", hypercontrollercost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_power_systems_cost.add(hypercontrollercost);

				// Tankage
				BigDecimal tankcost = BigDecimal.valueOf(50000L).multiply(BigDecimal.valueOf(detail.kf_drive_integrity));
				costList.add(new CostResult("K-F Drive,Tankage", tankcost, "D", "D-E-D", "2107"));
				hyper_power_systems_cost = hyper_power_systems_cost.add(tankcost);

				// Charging System
				BigDecimal chargercost = BigDecimal.valueOf(500000L).add(
						BigDecimal.valueOf(200000L).multiply(BigDecimal.valueOf(detail._dropshipcapacity)));
				costList.add(new CostResult("K-F Drive,Charging System", chargercost, "D", "D-E-D", "2107"));
				kf_hyper_cost = hyper_power_systems_cost.add(chargercost);
				// This sets the ×5 primitive multiplier applied after the loop.
				if (aeroequip._equipment.contains("Primitive"))
				{
					primitive = true;
				}

				has_kfdrive = true;
				equipmentset = true;
			}

			// Targeting Computer
			if (aeroequip._equipment.contains("Targeting Comp"))
			{
				// Both branches cost 10,000 per unit of targeting computer mass. Only the
				// introduction differs with the tech base.
				if (detail.getTechbase_targeting() == 0)
				{
					BigDecimal tarc = BigDecimal.valueOf(detail.get_tarcomp_mass()).multiply(BigDecimal.valueOf(10000.0));
					costList.add(new CostResult("Targeting Computer", tarc, "E", "X-X-E", "3062"));
				} else
				{
					BigDecimal tarc = BigDecimal.valueOf(detail.get_tarcomp_mass()).multiply(BigDecimal.valueOf(10000.0));
					costList.add(new CostResult("Targeting Computer", tarc, "E", "X-X-E", "2860"));
				}
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("Drone OS"))
			{
				BigDecimal droncontrolssys = BigDecimal.valueOf(5000.0).add(
						BigDecimal.valueOf(10000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass)));
				costList.add(new CostResult("Drone OS", droncontrolssys, "C", "E-F-F", "ES"));
				equipmentset = true;
			}
			// This marks the item as priced without adding an entry, which keeps it out of the
			// generic fallback at no cost.
			if (aeroequip._equipment.contains("Space Station K-F Adapter"))
			{
				equipmentset = true;
			}


			if (aeroequip._equipment.contains("ATAC"))
			{
				// ATAC
				String eq = aeroequip._equipment;
				BigDecimal atac = BigDecimal.valueOf(100000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult(eq, atac, "E","F-X-F","2705"));
				equipmentset = true;
			}
			if (aeroequip._equipment.contains("DTACS"))
			{
				// DTACS
				String eq = aeroequip._equipment;
				BigDecimal dtacs  = BigDecimal.valueOf(50000.0).multiply(BigDecimal.valueOf(aeroequip._equipmentmass));
				costList.add(new CostResult(eq, dtacs, "F","X-X-F","3082"));
			}
			else
			{
				// This test sits in the else of the DTACS check, so a DTACS item never falls back
				// to generic pricing. Any other item falls back only when no branch above marked
				// it as priced.
				if (!equipmentset)
				{
					costList.add(GetAeroEquipmentCost(detail, aeroequip));
				}
			}
		}
		if (has_kfdrive)
		{
			// These multipliers scale the summed drive parts. Compact drives multiply by
			// 5*lith_mul-1, which is 4, or 14 with a lithium-fusion battery. Standard drives
			// multiply by lith_mul-1, which is 0, or 2 with the battery. Either result is then
			// multiplied by 5 when the drive is primitive.
			double lith_mul = has_lith ? 3 : 1;
			double primitive_mul = primitive ? 5 : 1;
			if (detail.kf_drive_type.contains("Compact"))
			{
				// Support cost is 20,000,000 × (50 + mass/10000), so mass 100,000 gives
				// 1,200,000,000. Dividing by 10000 always gives a terminating decimal, so the
				// divide without a MathContext does not throw.
				BigDecimal support_system_cost = BigDecimal.valueOf(20000000L).multiply(
						BigDecimal.valueOf(50L).add(BigDecimal.valueOf(detail._mass).divide(BigDecimal.valueOf(10000L))));
				BigDecimal hyper_primitive_cost = kf_hyper_cost.multiply(BigDecimal.valueOf(5 * lith_mul - 1)).multiply(
						BigDecimal.valueOf(primitive_mul));
				costList.add(new CostResult("Kearny-Fuchida Hyperdrive, Compact", hyper_primitive_cost, "D", "D-F-D",
						"2300"));
				costList.add(new CostResult("K-F Drive Support System, Warship", support_system_cost, "D", "D-X-D",
						"2300"));

			} else
			{
				// Standard support cost is 10,000,000 × mass/10000, so mass 100,000 gives
				// 100,000,000.
				BigDecimal support_system_cost = BigDecimal.valueOf(10000000L).multiply(
						BigDecimal.valueOf(detail._mass).divide(BigDecimal.valueOf(10000L)));
				BigDecimal hyper_primitive_cost = kf_hyper_cost.multiply(BigDecimal.valueOf(1 * lith_mul - 1)).multiply(
						BigDecimal.valueOf(primitive_mul));
				costList.add(new CostResult("Kearny-Fuchida Hyperdrive, Standard", hyper_primitive_cost, "D", "D-F-D",
						"2107"));
				costList.add(new CostResult("K-F Drive Support System, Jumpship", support_system_cost, "D", "D-D-D",
						"2107"));
			}
		}
		return costList;
	}

	/**
	 * Calculate the life support system cost
	 * 
	 * @param detail
	 *            The aerospace unit detail
	 * @return The life support cost
	 */
	public double getLifeSupportCost(AeroDetail detail)
	{
		// Types 11 to 19 pay a flat 50,000. Types 20 and up pay 5,000 per crew member, so 20 crew
		// gives 100,000. Types 10 and below pay nothing.
		double lifesuportcost = 0;
		if ((detail._utype > 10 && detail._utype < 20))
		{
			lifesuportcost = 50000;
		}
		if (detail._utype >= 20)
		{
			int crewcnt = 0;
			for (AeroCrew crew : detail.getAeros_crews())
			{
				// A crew entry whose count cannot be read is skipped rather than failing the
				// total.
				try
				{
					crewcnt += crew._crewcnt;
				} catch (Exception e)
				{

				}
			}
			// Life support
			lifesuportcost = crewcnt * 5000;
		}
		return lifesuportcost;
	}
	/**
	 * Retrival the cost of the given armor type
	 * 
	 * @param armortype
	 *            The armor type
	 * @return The cost of the armor giben
	 */
	@Override
	public double GetArmorCost(String armortype)
	{
		// The name is normalized once so the code and name searches compare the same string.
		// Matching is exact and case-sensitive, and an unknown type costs 0.0.
		armortype = NormalizeName(armortype);
		for (AeroComponent comp : this.armortypes)
		{
			if (comp.code.equals(armortype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.armortypes)
		{
			if (comp.name.equals(armortype))
			{
				return comp.cost;
			}
		}

		return 0.0;
	}
	/**
	 * Retrival the cost of the given engine type
	 * 
	 * @param enginetype
	 *            The engine type
	 * @return The cost of the engine giben
	 */
	@Override
	public double GetEngineCost(String enginetype)
	{
		// This uses the same lookup order as GetArmorCost: code first, then name, else 0.0.
		enginetype = NormalizeName(enginetype);
		for (AeroComponent comp : this.enginetypes)
		{
			if (comp.code.equals(enginetype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.enginetypes)
		{
			if (comp.name.equals(enginetype))
			{
				return comp.cost;
			}
		}
		return 0.0;
	}
/**
 * Retrival the cost of the given heatsink type
 * @param heatsinktype The given heatsink type
 * @return The cost of this type
 */
	@Override
	public double GetHeatSinkCost(String heatsinktype)
	{
		// This uses the same lookup order as GetArmorCost: code first, then name, else 0.0.
		heatsinktype = NormalizeName(heatsinktype);
		for (AeroComponent comp : this.heatsinktypes)
		{
			if (comp.code.equals(heatsinktype))
			{
				return comp.cost;
			}
		}
		// In the case not found we try to find it in the name filed
		for (AeroComponent comp : this.heatsinktypes)
		{
			if (comp.name.equals(heatsinktype))
			{
				return comp.cost;
			}
		}
		return 0.0;
	}

	/**
	 * Get weapon cost
	 * 
	 * @param a
	 *            The aerospace unit detail
	 * @param wpn
	 *            The weapon
	 * @return The cost of the weapon
	 */
	public static double GetAeroWeaponCost(AeroDetail a, AeroWeapon wpn)
	{
		double ret = 0;
		int lc = 1;
		// Counts below 1 are priced as one item, and a location containing "/" doubles the count.
		if (wpn._weaponcnt >= 1)
		{
			lc = wpn._weaponcnt;
		}
		if (wpn._weaponloc.contains("/"))
		{
			lc *= 2;
		}

		// A cost containing "x" or "÷" is evaluated as a formula with ammo mass and crits taken
		// out. Otherwise commas and every character other than digits and dots are stripped and
		// the rest parsed, so "12,500" gives 12,500. Any failure returns 0.
		if (wpn.eq_cost.contains("x") || wpn.eq_cost.contains("\u00f7"))
		{
			try
			{
				double wpnc = CalcValue(wpn.eq_cost, a.get_mass(), wpn._weaponmass - wpn.ammomass,
						a.get_armor_tonnage(), a.get_enginerating(), a.get_enginemass(), wpn._weaponcrits
								- wpn.ammocrits);
				ret = lc * wpnc;
			} catch (Exception e)
			{
				return ret;
			}
		} else
		{
			try
			{
				double wpnc = Double.parseDouble(wpn.eq_cost.replace(",", "").replaceAll("[^\\d.]",""));
				ret = lc * wpnc;
			} catch (Exception e)
			{
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Calculate the final cost bonus of a weapon whose cost formula uses TC
	 * 
	 * @param a
	 *            The detail of the aerospace unit
	 * @param wpn
	 *            The weapon
	 * @param tc
	 *            The value used for TC in the cost formula
	 * @return The cost bonus of the weapon
	 */
	public static BigDecimal GetAeroTotalCost(AeroDetail a, AeroWeapon wpn, BigDecimal tc)
	{
		BigDecimal ret = new BigDecimal(0);
		int lc = 1;
		if (wpn._weaponcnt >= 1)
		{
			lc = wpn._weaponcnt;
		}
		if (wpn._weaponloc.contains("/"))
		{
			lc *= 2;
		}
		// Only formulas that mention TC and contain an operator add anything. A failed evaluation
		// is printed and leaves the result at 0.
		if (wpn.eq_cost.contains("TC") && (wpn.eq_cost.contains("x") ||  wpn.eq_cost.contains("\u00f7"))) 
		{
			try
			{
				BigDecimal wpnc = CalcFinalCostBonus(wpn.eq_cost, tc);
				ret = ret.add(wpnc.multiply(new BigDecimal(lc)));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Calculate the cost of an equipment based on its Mechtech entry
	 * 
	 * @param a
	 *            The detail of the aeros unit
	 * @param wpn
	 *            The equipment
	 * @return The cost result of the equipment
	 */

	public CostResult GetAeroEquipmentCost(AeroDetail a, AeroEquipment wpn)
	{
		double ret = 0;
		int lc = 1;
		if (wpn._equipmentcnt >= 1)
		{
			lc = wpn._equipmentcnt;
		}
		// An id with no database entry, or an entry with no cost, prices at 0 with rating A/A-A-A
		// and introduction PS.
		Mechtech_wpn mt_wpn = DatabaseHandler.getWeaponById(wpn._mechtech_wpn_id);
		if (mt_wpn != null && mt_wpn._eq_cost != null)
		{
			// Unlike GetAeroWeaponCost, the full item mass and crits go into the formula, and a
			// failed evaluation or parse leaves the cost at 0.
			if (mt_wpn._eq_cost.contains("x") || mt_wpn._eq_cost.contains("\u00f7"))
			{
				try
				{
					double wpnc = CalcValue(mt_wpn._eq_cost, a.get_mass(), wpn._equipmentmass, a.get_armor_tonnage(),
							a.get_enginerating(), a.get_enginemass(), wpn._equipmentcrits);
					ret = lc * wpnc;
				} catch (Exception e)
				{
				}
			} else
			{
				try
				{
					double wpnc = Double.parseDouble((mt_wpn._eq_cost.replace(",", "")).replaceAll("[^\\d.]",""));
					ret = lc * wpnc;
				} catch (Exception e)
				{
				}
			}
		}
		String tech_rating = (mt_wpn == null || mt_wpn._tech_rating == null) ? "A/A-A-A" : mt_wpn._tech_rating;
		String latest_intro = (mt_wpn == null || mt_wpn._latest_intro == null) ? "PS" : mt_wpn._latest_intro;
		Equipment_Rating er = new Equipment_Rating(tech_rating);

		// The introduction shown is the number getAvailable returns for the latest introduction
		// and the unit's tech base, turned into text.
		return new CostResult(wpn._equipment, ret, er.tech_level, er.getAvailability_rating(),
				Integer.toString(getAvailable(latest_intro, a.techbase)));

	}	
}
