package app.teldato.management.Model;

public class VehicleBean {
    private String vehicleid;
    private String vehiclename;
    private String serial_no;
    private String plateNumber;
    private String overspeed;
    private String model;
    private String year;
    private String make;
    private String color;
    private String vin;
    private String image;
    private String armDisarm;
    private String timezone;
    private String starterRelay;
    private String SVR;
    private String installationType;
    private String typeId;
    private String vibrationLevel;
    private String autoArm;
    private String ispanic;

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehiclename(String vehiclename) {
        this.vehiclename = vehiclename;
    }

    public String getVehiclename() {
        return vehiclename;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setOverspeed(String overspeed) {
        this.overspeed = overspeed;
    }

    public String getOverspeed() {
        return overspeed;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getMake() {
        return make;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setArmDisarm(String armDisarm) {
        this.armDisarm = armDisarm;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setStarterRelay(String starterRelay) {
        this.starterRelay = starterRelay;
    }

    public void setSVR(String SVR) {
        this.SVR = SVR;
    }

    public void setInstallationType(String installationType) {
        this.installationType = installationType;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setVibrationLevel(String vibrationLevel) {
        this.vibrationLevel = vibrationLevel;
    }

    public void setAutoArm(String autoArm) {
        this.autoArm = autoArm;
    }

    public void setIspanic(String ispanic) {
        this.ispanic = ispanic;
    }
}
