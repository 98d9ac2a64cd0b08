/*
 * Holds a fixed list of ad-group positions in microseconds, each paired with an AdGroup that
 * starts with an unknown ad count and empty per-ad states, URIs and durations. The constructor
 * copies the caller's times with Arrays.copyOf, so later writes to the passed array do not reach
 * this object. Equality and hashing cover the group count, resume position, times and each AdGroup
 * element by element, and each AdGroup in turn compares its count and three arrays. EMPTY is the
 * shared zero-group instance.
 */
package ads;

import android.net.Uri;

import java.util.Arrays;

import util.Checks;

public final class AdPlaybackState {
    public final int adGroupCount;
    public final long[] adGroupTimesUs;
    public final AdGroup[] adGroups;
    public final long adResumePositionUs;
    public static final AdPlaybackState EMPTY;

    static {
        EMPTY = new AdPlaybackState(new long[0]);
    }

    /**
     * Varargs lets callers list positions inline; passing none gives zero groups and an empty
     * adGroups array, which is how EMPTY is built.
     */
    public AdPlaybackState(long... adGroupTimesUs) {
        this.adGroupCount = adGroupTimesUs.length;
        this.adGroupTimesUs = Arrays.copyOf(adGroupTimesUs, this.adGroupCount);
        this.adGroups = new AdGroup[this.adGroupCount];
        int i = 0;
        while (i < this.adGroupCount) {
            this.adGroups[i] = new AdGroup();
            i++;
        }
        // Long.MIN_VALUE + 1 marks an unset position.
        this.adResumePositionUs = -9223372036854775807L;
    }

    @Override
    public boolean equals(Object obj) {
        AdPlaybackState adPlaybackState;

        if (this == obj) {
            return true;
        }
        if (obj == null || AdPlaybackState.class != obj.getClass()) {
            return false;
        }
        adPlaybackState = (AdPlaybackState) obj;
        if (this.adGroupCount != adPlaybackState.adGroupCount) {
            return false;
        }
        if (this.adResumePositionUs != adPlaybackState.adResumePositionUs) {
            return false;
        }
        if (!Arrays.equals(this.adGroupTimesUs, adPlaybackState.adGroupTimesUs)) {
            return false;
        }
        if (!Arrays.equals(this.adGroups, adPlaybackState.adGroups)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        // Every field that equals compares feeds the hash, so equal states hash alike; the long
        // resume position is truncated to its low 32 bits.
        return ((((this.adGroupCount * 31 + (int) 0L) * 31 + (int) this.adResumePositionUs) * 31 + Arrays.hashCode(this.adGroupTimesUs)) * 31) + Arrays.hashCode(this.adGroups);
    }


    /**
     * A count of -1 means the number of ads is not yet known; states holds per-ad codes, of which
     * 0 and 1 still count as playable.
     */
    public static final class AdGroup {
        public final int count;
        public final long[] durationsUs;
        public final int[] states;
        public final Uri[] uris;

        public AdGroup() {
            int[] states2 = new int[0];
            Uri[] uris2 = new Uri[0];
            long[] durationsUs2 = new long[0];
            Checks.checkArgument(true);
            this.count = -1;
            this.states = states2;
            this.uris = uris2;
            this.durationsUs = durationsUs2;
        }

        public boolean hasUnplayedAds() {
            // An unknown count always reports unplayed ads; otherwise the first playable index
            // from the start must fall below count, e.g. with the empty states
            // getNextAdIndexToPlay(-1) returns 0, so a count of 0 gives false.
            return this.count == -1 || getNextAdIndexToPlay(-1) < this.count;
        }

        /**
         * Scans from the slot after lastPlayedAdIndex and returns the first index whose state is 0
         * or 1, or states.length if none is. Example: states {2, 1} and -1 checks index 0 (state
         * 2, skipped), then index 1 (state 1), returning 1.
         */
        public int getNextAdIndexToPlay(int lastPlayedAdIndex) {
            int nextAdIndexToPlay = lastPlayedAdIndex + 1;
            while (true) {
                int[] iArr = this.states;
                if (nextAdIndexToPlay >= iArr.length) {
                    break;
                } else if (iArr[nextAdIndexToPlay] == 0 || iArr[nextAdIndexToPlay] == 1) {
                    return nextAdIndexToPlay;
                } else {
                    nextAdIndexToPlay++;
                }
            }
            return nextAdIndexToPlay;
        }

        @Override
        public boolean equals(Object obj) {

            AdGroup adGroup;

            if (this == obj) {
                return true;
            }
            if (obj == null || AdGroup.class != obj.getClass()) {
                return false;
            }
            adGroup = (AdGroup) obj;
            if (this.count != adGroup.count) {
                return false;
            }
            if (!Arrays.equals(this.uris, adGroup.uris)) {
                return false;
            }
            if (!Arrays.equals(this.states, adGroup.states)) {
                return false;
            }
            if (!Arrays.equals(this.durationsUs, adGroup.durationsUs)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {

            return (((((this.count * 31) + Arrays.hashCode(this.uris)) * 31) + Arrays.hashCode(this.states)) * 31) + Arrays.hashCode(this.durationsUs);
        }
    }
}
