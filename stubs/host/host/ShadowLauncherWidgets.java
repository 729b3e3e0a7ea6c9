package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the launcher's side of AppWidgetManager: Robolectric's shadow drops an update sent
 * to a provider (updateAppWidget(ComponentName, ...)); here it reaches each of that provider's
 * placed widgets, as on a phone. Use with @Config(shadows = ShadowLauncherWidgets.class).
 */
@Implements(AppWidgetManager.class)
public class ShadowLauncherWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
