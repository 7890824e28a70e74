package start;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The phone's TabActivity keeps the tab host of its layout (Robolectric's own shadow hands out a
 * bare one, and BaseHomePage then finds no TabWidget). Registered for every run.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
