package app.zenvevik.bt.model;

public class VehicleModel {
    public void setVehicleID(String s) {}
    public void setVehicleName(String s) {}
    public void setSerialNo(String s) {}
    public void setBtAddress(String s) {}
    public void setMake(String s) {}
    public void setPlateNumber(String s) {}
}
