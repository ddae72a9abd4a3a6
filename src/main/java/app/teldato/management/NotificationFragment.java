package app.teldato.management;

import android.support.v4.app.Fragment;

public class NotificationFragment extends Fragment {
}
