/*
 * Builds the VPN service's ongoing notification from a NotifModel and creates the two channels it
 * can be posted to. The channel IDs that buildFrom picks must match the ones ensureChannels
 * creates. ensureChannels has to run before a built notification is posted, because Android 8.0
 * and later drops notifications whose channel does not exist. The app name used as the title is
 * read lazily and then reused for every later build.
 */
package io.nautilus.android.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.xflash.android.R;

/**
 * Creates the VPN notification channels and builds the foreground notification.
 */
public final class NotificationController {
    /**
     * The resource is read on the first getValue call, when the first notification is built, not
     * in the constructor.
     */
    public final Lazy<String> appName$delegate;

    public final Context context;

    public NotificationController(Context context) {
        this.context = context;
        Function0<String> lambda = () -> context.getString(R.string.app_name);
        this.appName$delegate = LazyKt.lazy(lambda);
    }

    public final Notification buildFrom(NotifModel model) {
        Long chronometerBaseWallMs = model.getChronometerBaseWallMs();
        // MINIMAL selects the minimum-importance channel; every other kind, NORMAL included, uses
        // the low-importance one.
        String channelId = model.getChannel() == NotifChannelKind.MINIMAL ? "nautilus-vpn-min-v2" : "nautilus-vpn-v2";
        // setOnlyAlertOnce keeps repeated updates of the same notification from sounding or
        // vibrating again.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle((String) appName$delegate.getValue())
                .setSmallIcon(R.drawable.ic_notification_vpn)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        Integer textRes = model.getTextRes();
        if (textRes != null) {
            // The text arguments become the format arguments of the string resource, so their
            // count and order must match its placeholders.
            String[] args = (String[]) model.getTextArgs().toArray(new String[0]);
            builder.setContentText(context.getString(textRes, (Object[]) args));
        }
        if (model.getShowStopAction()) {
            // The explicit class name and STOP action send the tap straight to the service. A
            // mutability flag is mandatory from API 31, and FLAG_IMMUTABLE means the intent cannot
            // be filled in by whoever fires it.
            PendingIntent stopIntent = PendingIntent.getService(context, 0,
                    new Intent()
                            .setClassName(context.getPackageName(), "io.nautilus.android.service.NautilusVpnService")
                            .setAction("io.nautilus.android.service.STOP"),
                    PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new Notification.Action.Builder(null, context.getString(R.string.svc_action_stop),
                    stopIntent).build());
        }
        // The chronometer needs both the flag and a wall-clock base in milliseconds, and it counts
        // up from that base. If either is missing, the timestamp is hidden entirely.
        if (model.getUseChronometer() && chronometerBaseWallMs != null) {
            builder.setUsesChronometer(true)
                    .setWhen(chronometerBaseWallMs)
                    .setShowWhen(true)
                    .setSubText(context.getString(R.string.svc_notif_uptime));
        } else {
            builder.setShowWhen(false);
        }
        return builder.build();
    }

    /** Removes the old channels and creates the current ones. */
    public final void ensureChannels() {
        context.getSystemService(NotificationManager.class).deleteNotificationChannel("nautilus-vpn");
        context.getSystemService(NotificationManager.class).deleteNotificationChannel("nautilus-vpn-min");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // createNotificationChannel does not change the importance of a channel that already
        // exists, so the low and minimum importance set here take effect only when a channel is
        // first created under these IDs.
        NotificationChannel channel = new NotificationChannel("nautilus-vpn-v2",
                context.getString(R.string.svc_channel_vpn), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
        NotificationManager minimalManager = context.getSystemService(NotificationManager.class);
        NotificationChannel minimalChannel = new NotificationChannel("nautilus-vpn-min-v2",
                context.getString(R.string.svc_channel_vpn_hidden), NotificationManager.IMPORTANCE_MIN);
        minimalChannel.setShowBadge(false);
        minimalManager.createNotificationChannel(minimalChannel);
    }
}
