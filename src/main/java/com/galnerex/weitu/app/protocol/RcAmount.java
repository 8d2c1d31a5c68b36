/*
 * Counter snapshot with value equality over all five counters.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * A user's counters: collected, fans, followed, liked and uploaded.
 */
public class RcAmount implements Serializable {
    public int collect;
    public int fans;
    public int follow;
    public int like;
    public int upload;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, so a subclass instance never equals an RcAmount.
        if (o == null || getClass() != o.getClass()) return false;

        RcAmount that = (RcAmount) o;

        if (collect != that.collect) return false;
        if (fans != that.fans) return false;
        if (follow != that.follow) return false;
        if (like != that.like) return false;
        return upload == that.upload;
    }

    @Override
    public int hashCode() {
        // Folds the counters in field order by 31: collect 1 and the rest 0 gives 31⁴ = 923521;
        // overflow just wraps.
        int result = collect;
        result = 31 * result + fans;
        result = 31 * result + follow;
        result = 31 * result + like;
        result = 31 * result + upload;
        return result;
    }
}
