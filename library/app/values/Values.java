/*
 * Holds one repeated list of GamepadBrands values, with a single default instance created at class
 * load and registered through ea.z_2.G. A Builder changes its wrapped message in place by calling
 * the static addToValues helper. Every static mutator calls ensureValuesIsMutable first, so the
 * starting shared list is swapped out before any change. The parser is created lazily, once, under
 * a lock.
 */
package app.values;

import ea.c0_2;
import ea.d1_2;
import ea.g1_2;
import ea.h1_2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Values extends ea.z_2<Values, Values.Builder> implements ValuesOrBuilder {
  private static final Values DEFAULT_INSTANCE;

  public static final int VALUES_FIELD_NUMBER = 1;
  private static volatile d1_2<Values> PARSER;
  /**
   * Starts as a shared list object, so code must call ensureValuesIsMutable before changing it.
   */
  private c0_2.d_2<GamepadBrands> values_ = (c0_2.d_2<GamepadBrands>) (c0_2.d_2)g1_2.y;

  static {
    Values defaultInstance = new Values();
    DEFAULT_INSTANCE = defaultInstance;
    ea.z_2.G(Values.class, defaultInstance);
  }

  public final void ensureValuesIsMutable() {
    c0_2.d_2<GamepadBrands> list = this.values_;
    // When the J0 check on the current list fails, values_ is replaced by ea.z_2.C of that list;
    // otherwise the list is kept.
    if (!list.J0()) {
      this.values_ = ea.z_2.C(list);
    }
  }

  public static Values getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder)DEFAULT_INSTANCE.x();
  }

  // Dispatches on the ordinal of the requested operation.
  @Override
  public final java.lang.Object y(ea.z_2.f_2 method, java.lang.Object arg, java.lang.Object arg2) {
    // Ordinals 0 to 6 give, in order: byte 1, null, field info, a new empty message, a new
    // Builder, the default instance and the parser; any other ordinal throws.
    switch (method.ordinal()) {
      case 0:
      return (byte) 1;
      case 1:
      return null;
      case 2:
      // Field names are resolved reflectively and must match the declared fields.
      final java.lang.Object[] objects = new java.lang.Object[] {
          "values_",
          GamepadBrands.class
      };
      return new h1_2(Values.DEFAULT_INSTANCE, "", objects);
      case 3:
      return new Values();
      case 4:
      return new Values.Builder();
      case 5:
      return Values.DEFAULT_INSTANCE;
      case 6:
      ea.d1_2<Values> parser = PARSER;
      if (parser == null) {
        // Double-checked locking: PARSER is volatile, and the second read inside the lock stops
        // two threads from each creating a parser.
        synchronized (Values.class) {
          parser = PARSER;
          if (parser == null) {
            PARSER = parser = new ea.z_2.b_2<Values>(DEFAULT_INSTANCE);
          }
        }
      }
      return parser;
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public List<GamepadBrands> getValuesList() {
    return this.values_;
  }

  public int getValuesCount() {
    return this.values_.size();
  }

  public GamepadBrands getValues(int index) {
    return this.values_.get(index);
  }

  public static final class Builder extends ea.z_2.a_2<Values, Builder> implements ValuesOrBuilder {
    public Builder() {
      super(Values.getDefaultInstance());
    }

    @Override
    public List<GamepadBrands> getValuesList() {
      // The unmodifiable view makes callers change the list only through addValues.
      return Collections.unmodifiableList(((Values) this.w).getValuesList());
    }

    public Builder addValues(GamepadBrands value) {
      u();
      // Mutates the wrapped message w directly and returns this builder, so calls can be chained.
      Values.addToValues(this.w, value);
      return this;
    }

  }

  public static Values defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static void addToValues(Values builder, GamepadBrands value) {
    // A null builder or value throws NullPointerException before the list is touched.
    Objects.requireNonNull(builder);
    Objects.requireNonNull(value);
    builder.ensureValuesIsMutable();
    builder.values_.add(value);
  }

  public static void addAllToValues(Values builder, Iterable values) {
    // Unlike addToValues, neither argument is null-checked here.
    builder.ensureValuesIsMutable();
    ea.a_2.n(values, builder.values_);
  }

  public static void removeFromValues(Values builder, int index) {
    builder.ensureValuesIsMutable();
    // Index must lie between 0 and getValuesCount() minus 1.
    builder.values_.remove(index);
  }

}
