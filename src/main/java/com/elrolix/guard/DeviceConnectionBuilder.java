/*
 * Fills the connection part of a device description for two message builders, the ad context
 * device and the request-token device data. Both public overloads share one private helper. That
 * helper combines the given connection type with the VPN and proxy status read from the Android
 * context.
 */
package com.elrolix.guard;

import androidx.annotation.NonNull;

import com.explorestack.protobuf.adcom.ConnectionType;
import com.explorestack.protobuf.adcom.Context;

import io.bidmachine.protobuf.RequestTokenPayload;
import io.bidmachine.utils.DeviceUtils;

public final class DeviceConnectionBuilder {

    @NonNull
    private Context.Device.Connection buildConnection(@NonNull android.content.Context context,
                                                      @NonNull ConnectionType connectionType) {
        // A fresh Connection is built on every call, so the VPN and proxy flags reflect the state
        // at call time.
        Context.Device.Connection.Builder builder = Context.Device.Connection.newBuilder();
        builder.setType(connectionType);
        builder.setVpn(DeviceUtils.getVpnStatus(context));
        builder.setProxy(DeviceUtils.getProxyStatus(context));
        return builder.build();
    }

    public void build(@NonNull android.content.Context context, @NonNull Context.Device.Builder builder,
               @NonNull ConnectionType connectionType) {
        builder.setConnection(buildConnection(context, connectionType));
    }

    public void build(@NonNull android.content.Context context, @NonNull RequestTokenPayload.DeviceData.Builder builder,
               @NonNull ConnectionType connectionType) {
        builder.setConnection(buildConnection(context, connectionType));
    }
}
