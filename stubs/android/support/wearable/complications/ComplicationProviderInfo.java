/*
 * Stand-in for the wearable support library's ComplicationProviderInfo: the name, icon and type
 * of the provider chosen for a complication, parcelable so it can come back in an Intent (written
 * for this project from its callers). Object's equals is kept: callers compare by identity.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {
    public String appName;
    public String providerName;
    public Icon providerIcon;
    public int complicationType;

    public ComplicationProviderInfo(
            String appName, String providerName, Icon providerIcon, int complicationType) {
        this.appName = appName;
        this.providerName = providerName;
        this.providerIcon = providerIcon;
        this.complicationType = complicationType;
    }

    public static final Parcelable.Creator<ComplicationProviderInfo> CREATOR =
            new Parcelable.Creator<ComplicationProviderInfo>() {
                @Override
                public ComplicationProviderInfo createFromParcel(Parcel source) {
                    return new ComplicationProviderInfo(
                            source.readString(),
                            source.readString(),
                            source.readTypedObject(Icon.CREATOR),
                            source.readInt());
                }

                @Override
                public ComplicationProviderInfo[] newArray(int size) {
                    return new ComplicationProviderInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(providerName);
        dest.writeTypedObject(providerIcon, flags);
        dest.writeInt(complicationType);
    }
}
