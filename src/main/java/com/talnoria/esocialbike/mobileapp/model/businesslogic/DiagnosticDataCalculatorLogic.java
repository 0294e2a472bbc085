package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Battery figures derived from device data. The design capacity is held per instance and stays 0
 * until setDesignCapacity is called.
 */
public class DiagnosticDataCalculatorLogic extends BaseLogic{

    private float designCapacity;
    private static DiagnosticDataCalculatorLogic instance;

    public DiagnosticDataCalculatorLogic() {
        designCapacity = 0;
    }

    /**
     * Lazily creates one shared instance on the first call. The public constructor still allows
     * separate instances, each with its own design capacity.
     */
    public static DiagnosticDataCalculatorLogic get(){
        if(instance == null)
            instance = new DiagnosticDataCalculatorLogic();
        return instance;
    }

    /**
     * Calculates the health percent (0-100%) for a battery
     * @param fullCapacity The full battery capacity as calculated by the device
     * @param capacityUsed The total capacity used by the device from the battery
     * @param numberOfChargeCycles The total number of complete charge-discharge cycles for the battery
     * @return Returns a float value containing the battery health (0-100%)
     */
    public Float getHealth(float fullCapacity, Float capacityUsed, Integer numberOfChargeCycles) {

        // -1 marks "not computed" and is returned as is when neither formula applies.
        Float health = -1f;

        // For example, fullCapacity 9 with designCapacity 10 gives 90.
        if (designCapacity != 0)
            health = (fullCapacity / designCapacity) * 100;

        if (health > 100)
            health = 100f;

        //If health is zero or invalid but sufficient other data for alternative calculation exists -> recalculate
        if(health == 0 || health == -1) {
            Float ratedCapacity = ApplicationSingleton.getApplication().getDiagnosticDataEntity().getRatedCapacity();
            if( capacityUsed != null && numberOfChargeCycles != null && numberOfChargeCycles != 0 && ratedCapacity != null && ratedCapacity != 0) {
                health = ((capacityUsed * 100) / numberOfChargeCycles) * (100 / ratedCapacity);
                if (health > 100)
                    health = 100f;
            }
        }
        return health;
    }

    /**
     * Calculates the autonomy value for a battery
     * @param fullCapacity The full battery capacity as calculated by the device
     * @param rangePerCapacityFactor The range/miles reached/traveled per unit of capacity used (ratio)
     * @return Returns a value containing the autonomy (in appropriate units)
     */
    public double getAutonomy(float fullCapacity, double rangePerCapacityFactor){
        // Plain product, e.g. capacity 10 at factor 2.5 gives 25; the units follow the factor.
        return fullCapacity * rangePerCapacityFactor;
    }

    /**
     * Returns the battery design capacity known for the connected device, for comparison to the
     * remaining battery capacity to calculate battery life
     *
     * @return battery design capacity
     */
    public float getDesignCapacity() {
        return designCapacity;
    }

    /**
     * Sets the battery design data to be used for battery calculations
     * @param _designCapacity battery design capacity
     */
    public void setDesignCapacity(float _designCapacity) {
        designCapacity = _designCapacity;
    }
}
