package app.adapters;

import app.adapters.v_2;

import java.util.List;

public final class IntConstantProvider implements yh.a_2 {

  public static final class ConstantHolder {

    public static final IntConstantProvider INSTANCE = new IntConstantProvider();
  }

  @Override
  public Object get() {
    // reads the static list before returning the constant
    List<v_2.a_2> list = v_2.x;
    // The static read makes v_2 initialized before the call returns. The result is always 4.
    return 4;
  }
}
