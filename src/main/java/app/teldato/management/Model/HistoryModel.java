package app.teldato.management.Model;

public class HistoryModel {
    private String id;
    private String vehicleName;
    private String latitude;
    private String longitude;
    private String vehicledirection;
    private String ignition;
    private String speed;
    private String image;
    private String time;
    private String location;

    public void setId(String id) {
        this.id = id;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setVehicledirection(String vehicledirection) {
        this.vehicledirection = vehicledirection;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
