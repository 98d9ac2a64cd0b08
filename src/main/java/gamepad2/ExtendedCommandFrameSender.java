/*
 * Sends the default gamepad, if any, a frame of marker -83, the data length, then a copy of the
 * data.
 */
package gamepad2;

public final class ExtendedCommandFrameSender implements ButtonOptionDialog.SettingsCallback {
  @Override
  public void onSettingsChanged(byte[] data) {
    Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
    if (defaultGamepad != null) {
      int length = 2 + data.length;
      byte[] frame = new byte[length];
      for(int i = 0; i < length; ++i) {
        switch(i) {
          case 0:
            frame[i] = -83;
            break;
          case 1:
            frame[i] = (byte)data.length;
            break;
          case 8:
            // Frame slots 8 and 9 carry data[6] and data[7] as flags: zero stays 0 and any other
            // value becomes -1, so 5 is sent as -1.
            frame[i] = (byte)(data[6] == 0 ? 0 : -1);
            break;
          case 9:
            frame[i] = (byte)(data[7] == 0 ? 0 : -1);
            break;
          default:
            frame[i] = data[i - 2];
        }
      }
      defaultGamepad.sendData(frame);
    }
  }
}
