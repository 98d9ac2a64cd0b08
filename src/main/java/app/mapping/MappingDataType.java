/*
 * Holds one on-screen button's type, position, rotation and scale level, and packs its position
 * into three bytes. encodeMapping turns the position into two coordinates on a 0–1200 scale
 * according to rotation. normalizeScale forces scale level 0 for types 0, 13 and 14.
 */
package app.mapping;

import android.util.Log;

//ボタンの種類・位置・サイズを保持し、タッチ座標のバイト列に変換する
public final class MappingDataType {

    public int type;
    public int buttonType;
    public float posX;
    public float posY;
    /**
     * Defaults to 1, but the constructor always replaces it with its argument.
     */
    public int rotation = 1;
    public int scaleLevel;

    public MappingDataType(int type, int rotation){
        if(type >= 11){
            this.type=type;
            buttonType = 0;
            normalizeScale();
            // This is set after normalizeScale, so types 13 and 14 start at level 3 here and drop
            // to 0 only on the next setter call.
            scaleLevel=3;
        }else{
            this.type=0;//デフォルトの指定値になる
            buttonType=type;
            normalizeScale();

        }
        this.rotation = rotation;
    }

    public final void setButtonPosition(int type, float posX, float posY) {
        this.buttonType = type;
        normalizeScale();
        this.posX = posX;
        this.posY = posY;
        normalizeScale();
    }


    public final void normalizeScale() {
        int type = this.type; // ローカル変数に代入

        if (type == 0 || type == 13 || type == 14) {
            this.scaleLevel = 0;
        }
    }

    public final byte[] encodeMapping(float width, float height, float offsetX, float offsetY) {
        int centerX, centerY;
        //画面の向きに応じて座標を0〜1200の範囲に変換する
        switch (rotation)
        {
            case 1:
                centerX = 1200 - kotlin.math.MathKt.roundToInt((posY+offsetY)*1200/height);
                centerY = kotlin.math.MathKt.roundToInt((posX+offsetX)*1200/width);
                break;

            case 2:
            // Rotation 2 and any value outside 0–3 mirror both axes; for example, posX 270 with
            // width 1080 and no offset gives centerX 1200 − 300 = 900.
            default:
                centerX = 1200 - kotlin.math.MathKt.roundToInt((posX+offsetX)*1200/width);
                centerY = 1200 - kotlin.math.MathKt.roundToInt((posY+offsetY)*1200/height);
                break;
            case 3:
                centerX = kotlin.math.MathKt.roundToInt((posY+offsetY)*1200/height);
                centerY = 1200 - kotlin.math.MathKt.roundToInt((posX+offsetX)*1200/width);
                break;
            case 0:
                centerX = kotlin.math.MathKt.roundToInt((posX+offsetX)*1200/width);
                centerY = kotlin.math.MathKt.roundToInt((posY+offsetY)*1200/height);
        }

        // Each coordinate must fit in 12 bits (0–4095). Example: X = Y = 600 (0x258) gives
        // 0x258258, stored low byte first as {0x58, 0x82, 0x25}.
        byte[] data = new byte[3];
        //Yを上位12ビット、Xを下位12ビットに詰める
        int extract = (centerY << 12) + centerX;

        //以下の処理で座標をデータに格納 準備するバイト数だけ bitshift
        data[2] = (byte) ((extract & 0x00ff0000) >> 16);
        data[1] = (byte) ((extract & 0x0000ff00) >> 8);
        data[0] = (byte) ((extract & 0x000000ff));

        Log.i("MappingDataType", "x: " + centerX + " y: " + centerY + " - getByteArray: "+Integer.toString(extract,16) + " - rotation: " + rotation + " - buttonType: " + buttonType);


        return data.clone();

    }

    public final String getScaleLabel() {
        switch (scaleLevel) {
            case 0: return "25%";
            case 1: return "50%";
            case 2: return "75%";
            case 3: return "100%";
        }
        // Levels outside 0–3 also read as 100%.
        return "100%";
    }

    public final void setMapping(int type, float posX, float posY, int scaleLevel) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        this.scaleLevel = scaleLevel;
        normalizeScale();
    }

    public final void setPosition(float posX,  float posY) {
        this.posX = posX;
        this.posY = posY;
        normalizeScale();
    }
}
