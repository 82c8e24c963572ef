/*
 * Stand-in for the xtooltip library, which no registry serves: when a tooltip closes.
 */
package it.sephiroth.android.library.xtooltip;

public class ClosePolicy {

    final boolean outside;

    private ClosePolicy(boolean outside) {
        this.outside = outside;
    }

    public static class Builder {
        private boolean mOutside;

        public Builder outside(boolean outside) {
            mOutside = outside;
            return this;
        }

        public ClosePolicy build() {
            return new ClosePolicy(mOutside);
        }
    }
}
