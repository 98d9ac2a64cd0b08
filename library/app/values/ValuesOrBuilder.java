/*
 * Declares read access to the GamepadBrands list, shared by message and builder.
 */
package app.values;

import ea.v0_2;

import java.util.List;

public interface ValuesOrBuilder extends v0_2 {
  List<GamepadBrands> getValuesList();
}
