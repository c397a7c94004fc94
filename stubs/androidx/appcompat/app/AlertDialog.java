// Stand-in for AppCompat's AlertDialog: AppCompat's own classes need a resource build that Maven
// lacks, so its Builder is the platform android.app.AlertDialog.Builder under AppCompat's name.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
