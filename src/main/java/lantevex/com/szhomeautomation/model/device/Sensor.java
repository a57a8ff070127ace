package lantevex.com.szhomeautomation.model.device;

import java.io.Serializable;

import lantevex.com.szhomeautomation.R;

/**
 * One reading of a multi-sensor device (EnvironmentDetector, TemperatureSensor, HeatingCooling).
 * The type picks the label and unit string resources; the value is kept as reported.
 * Serializable because its devices travel in Intent extras.
 */
public class Sensor implements Serializable {
    private final SensorType type;
    private final String name;
    private final String value;

    /**
     * @param type  kind of reading
     * @param name  JSON key the reading came from
     * @param value reading as reported
     */
    public Sensor(SensorType type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public String getSensorValue() {
        return value;
    }

    /**
     * String resource of the reading's label.
     */
    public int getDsp() {
        switch (type) {
            case CO2_SENSOR:
                return R.string.str_co2;
            case FORMALDEHYDE_SENSOR:
                return R.string.str_formaldehyde;
            case HUMIDITY_SENSOR:
            case RELATIVE_TEMPERATURE_SENSOR: // "humi" of the 0x0302 sensor
                return R.string.str_humidity;
            case VOC_SENSOR:
                return R.string.str_voc;
            case PM_SENSOR:
                return R.string.str_pm25;
            case MEASURE_TEMPERATURE_SENSOR:
                return R.string.str_measure_temp;
            case LQI_SENSOR:
                return R.string.lqi;
            case TEMPERATURE_SENSOR:
            default:
                return R.string.current_temp;
        }
    }

    /**
     * String resource of the reading's unit.
     */
    public int getUnit() {
        switch (type) {
            case TEMPERATURE_SENSOR:
            case MEASURE_TEMPERATURE_SENSOR:
                return R.string.unit_temperature;
            case HUMIDITY_SENSOR:
            case RELATIVE_TEMPERATURE_SENSOR:
                return R.string.unit_humidity;
            case CO2_SENSOR:
                return R.string.unit_ppm;
            case FORMALDEHYDE_SENSOR:
                return R.string.unit_mg_per_m3;
            case PM_SENSOR:
                return R.string.unit_ug_per_m3;
            case VOC_SENSOR:
            case LQI_SENSOR:
            default:
                return R.string.unit_empty;
        }
    }

    public enum SensorType {
        TEMPERATURE_SENSOR,
        MEASURE_TEMPERATURE_SENSOR,
        RELATIVE_TEMPERATURE_SENSOR,
        HUMIDITY_SENSOR,
        LQI_SENSOR,
        PM_SENSOR,
        CO2_SENSOR,
        FORMALDEHYDE_SENSOR,
        VOC_SENSOR
    }
}
