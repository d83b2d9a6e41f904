/*
 * Holds an immutable set of retry settings (attempt limit, thread count and a verbose flag) that
 * can only be created through the nested builder, with value equality over all three fields.
 */
package app.config;

import com.google.android.gms.common.internal.Objects;

public class RetryConfig {

    /**
     * Built from the builder's initial values, so it holds 10 attempts, 1 thread and verbose off.
     */
    public static final RetryConfig DEFAULT = new Builder().build();

    private final int maxAttempts;
    private final int threadCount;
    private final boolean verbose;

    private RetryConfig(int maxAttempts, int threadCount, boolean verbose) {
        this.maxAttempts = maxAttempts;
        this.threadCount = threadCount;
        this.verbose = verbose;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RetryConfig)) {
            return false;
        }
        RetryConfig other = (RetryConfig) o;
        return maxAttempts == other.maxAttempts
            && threadCount == other.threadCount
            && verbose == other.verbose;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal configs give equal hash
        // codes.
        return Objects.hashCode(maxAttempts, threadCount, verbose);
    }

    public static class Builder {
        private int maxAttempts = 10;
        private int threadCount = 1;
        private boolean verbose = false;

        public RetryConfig build() {
            return new RetryConfig(maxAttempts, threadCount, verbose);
        }
    }

}
