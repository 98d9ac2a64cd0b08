/*
 * Holds five fixed limits for an event store: storage size, load batch size, critical-section
 * timeout, clean-up age and per-row blob size. It exposes them through the single-letter accessors
 * of d_2. Equality and hashing use the values of these five fields.
 */
package app.adapters;

import app.adapters.d_2;

public final class EventStoreConfig extends d_2 {

  public final long maxStorageSizeInBytes;
  public final int loadBatchSize;
  public final int criticalSectionEnterTimeoutMs;
  public final long eventCleanUpAge;
  public final int maxBlobByteSizePerRow;

  public EventStoreConfig(long maxStorageSizeInBytes, int loadBatchSize, int criticalSectionEnterTimeoutMs, long eventCleanUpAge, int maxBlobByteSizePerRow) {
    this.maxStorageSizeInBytes = maxStorageSizeInBytes;
    this.loadBatchSize = loadBatchSize;
    this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
    this.eventCleanUpAge = eventCleanUpAge;
    this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
  }

  /**
   * In order, a() to e() return the timeout, clean-up age, batch size, blob size and storage size;
   * equals reads another instance through this same mapping.
   */
  @Override
  public int a() {
    return criticalSectionEnterTimeoutMs;
  }

  @Override
  public long b() {
    return eventCleanUpAge;
  }

  @Override
  public int c() {
    return loadBatchSize;
  }

  @Override
  public int d() {
    return maxBlobByteSizePerRow;
  }

  @Override
  public long e() {
    return maxStorageSizeInBytes;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any d_2, not only this class, compares equal when its five accessors return the same values.
    if (o instanceof d_2) {
      d_2 other = (d_2) o;
      return maxStorageSizeInBytes == other.e()
          && loadBatchSize == other.c()
          && criticalSectionEnterTimeoutMs == other.a()
          && eventCleanUpAge == other.b()
          && maxBlobByteSizePerRow == other.d();
    }
    return false;
  }

  @Override
  public int hashCode() {
    long storageSize = this.maxStorageSizeInBytes;
    // The 64-bit storage size is folded to an int by xoring its halves; 10485760 has a zero upper
    // half, so it folds to itself. Each later field is mixed in by multiplying by 1000003 and
    // xoring.
    int hash = ((((int) (storageSize ^ storageSize >>> 32) ^ 1000003) * 1000003 ^ loadBatchSize) * 1000003 ^ criticalSectionEnterTimeoutMs) * 1000003;
    long cleanUpAge = this.eventCleanUpAge;
    return (hash ^ (int) (cleanUpAge >>> 32 ^ cleanUpAge)) * 1000003 ^ maxBlobByteSizePerRow;
  }

  @Override
  public String toString() {
    return new StringBuilder("EventStoreConfig{maxStorageSizeInBytes=").append(maxStorageSizeInBytes)
        .append(", loadBatchSize=").append(loadBatchSize)
        .append(", criticalSectionEnterTimeoutMs=").append(criticalSectionEnterTimeoutMs)
        .append(", eventCleanUpAge=").append(eventCleanUpAge)
        .append(", maxBlobByteSizePerRow=").append(maxBlobByteSizePerRow)
        .append("}").toString();
  }
}
