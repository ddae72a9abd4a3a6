package app.teldato.management.Model;

public class NotificationModel {
    private String vehicleNickname;
    private String vehicleRegistration;
    private String alertreason;
    private String speed;
    private String time;
    private String imageURL;
    private String latitude;
    private String longitude;
    private String type;
    private String message;

    public void setVehicleNickname(String vehicleNickname) {
        this.vehicleNickname = vehicleNickname;
    }

    public String getVehicleNickname() {
        return vehicleNickname;
    }

    public void setVehicleRegistration(String vehicleRegistration) {
        this.vehicleRegistration = vehicleRegistration;
    }

    public String getVehicleRegistration() {
        return vehicleRegistration;
    }

    public void setAlertreason(String alertreason) {
        this.alertreason = alertreason;
    }

    public String getAlertreason() {
        return alertreason;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
