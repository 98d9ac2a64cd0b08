/*
 * Sends the default gamepad, if any, a frame of marker -81, the data length, then the data.
 */
package gamepad2;

public final class CommandFrameSender implements ButtonOptionDialog.SettingsCallback {
  @Override
  public void onSettingsChanged(byte[] data) {
    Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
    if (defaultGamepad != null) {
      int length = 2 + data.length;
      byte[] frame = new byte[length];
      for (int i = 0; i < length; i++) {
        if (i == 0) {
          frame[i] = -81;
        }
        else if (i != 1) {
          int index = i - 2;
          // Data bytes above 10 are replaced by their own index: {3, 12, 0} becomes {-81, 3, 3, 1,
          // 0}.
          frame[i] = (data[index] > 10) ? (byte) index : data[index];
        }
        else frame[i] = (byte) data.length;
      }
      defaultGamepad.sendData(frame);
    }
  }
}
