package app.teldato.management;

public class TripService {
    /** Read by Database: trips are queued for upload while it is 0. */
    public static int InternetType = 0;
}
