package app.zenvevik.bt;

import android.app.Activity;

public class CommonUtilities {
    public void CheckIgnition(Activity activity, Class<?> cls) {}
}
