/*
 * Builds and manages the 2D overlay drawn over the panorama capture view: a gray color strip, the
 * done, undo, cancel, help and image buttons, two arrow images and two text tips. All of them are
 * registered in one GuiManager, which draws them with the given MVP matrix and receives touch
 * events for them. setCallback, setTextureCameraPreview and setLightCycleView must be called
 * before init, or the init callback and the photo-taken hook are skipped. Before the first photo,
 * the tip for the stored camera mode is shown; once one photo exists, the done, undo and color
 * elements appear, and undoing back to zero photos restores the first layout. Presses reach the
 * outside through MessageSender categories 1 (done) and 2 (undo) and through RenderCallback.
 */
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.ui.ColorButton;
import com.google.android.apps.lightcycle.panorama.ui.TextButton;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;
import com.google.android.apps.lightcycle.util.Callback;
import com.google.googlepano.R;

// Buttons and tips rendered on top of the panorama capture view.
public class RenderedGui extends MessageSender {

  private Button doneButton = null;
  private boolean enabledUndoButton = true;
  /**
   * Holds every overlay element; draw and handleEvent only delegate here, so an element that is
   * never added is neither drawn nor touchable.
   */
  private GuiManager guiManager = new GuiManager();
  private boolean showOwnDoneButton = true;
  private boolean showOwnUndoButton = true;
  private Button undoButton = null;
  int uiHeight;
  int uiWidth;
  public static final int CAMERAMODE_PANO = 0;
  public static final int CAMERAMODE_HOR = 1;

  private TextureCameraPreview textureCameraPreview = null;
  private LightCycleView mainView = null;
  Button btn_cancel;

  private ColorButton colorbutton;

  /**
   * Category 1 tells MessageSender subscribers that capture is finished; notifyUndo sends category
   * 2.
   */
  private void notifyDone() {
    notifyAll(1, 0, "");
  }

  Shader shader;

  Context context;

  private Button imageButton = null;

  private DeviceOrientationDetector orientationDetector;

  private TextButton tip1textbutton;
  private TextButton tip2textbutton;
  private Button helpButton = null;

  public void draw(float[] mvp) {
    guiManager.draw(mvp);
  }

  public void setTextureCameraPreview(TextureCameraPreview textureCameraPreview) {
    this.textureCameraPreview = textureCameraPreview;
  }

  public void setLightCycleView(LightCycleView mainView) {
    this.mainView = mainView;
  }

  public boolean handleEvent(MotionEvent event) {
    return guiManager.handleEvent(event);
  }

  /**
   * Returns before creating anything when either size is zero, which leaves all elements unset.
   */
  public void init(Context context, Shader shader, int uiWidth, int uiHeight,
                   DeviceOrientationDetector orientationDetector) {
    if (uiWidth == 0 || uiHeight == 0) {
      return;
    }

    this.context = context;

    this.shader = shader;
    this.uiHeight = uiHeight;
    this.uiWidth = uiWidth;
    this.orientationDetector = orientationDetector;

    // The init callback fires before any element exists.
    if (callback != null) {
      callback.onInitCallback();
    }

    BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
    bmpOpt.inJustDecodeBounds = true;

    BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_done, bmpOpt);

    // Gray strip as wide as the UI, with its height taken from the colorbutton_height dimension;
    // it is hidden until the first photo.
    colorbutton = new ColorButton(this.orientationDetector);
    int buttonheight = context.getResources().getDimensionPixelSize(R.dimen.colorbutton_height);
    colorbutton.init(context,
            Color.rgb(0x7c, 0x7c, 0x7c),
            new PointF(0, 0),
            1, shader,
            this.uiWidth, this.uiHeight,
            this.uiWidth, buttonheight);
    colorbutton.setVisible(false);
    colorbutton.setPosition(new PointF(0,0.05f));
    guiManager.addElement(colorbutton);

    // Button sizes are a fraction of the width scaled by width/height. On 1080x1920, the done
    // button gets 0.1 * 0.5625 = 0.05625 of 1080, about 61 px.
    float aratio = (float)uiWidth / (float)uiHeight;
    {
      doneButton = addButton(new PointF(0.875F, 0.05F), .100f * aratio, R.drawable.btn_done, R.drawable.btn_done_sel);
      doneButton.setVisible(false);
      doneButton.subscribe(new MessageSubscriber() {
        @Override
        public void message(int category, float value, String s) {

          doneButton.setVisible(false);
          notifyDone();
        }
      });
    }
    {
      undoButton = addButton(new PointF(0.125F, 0.05f), .100f * aratio, R.drawable.btn_undo, R.drawable.btn_undo_sel);
      undoButton.setVisible(false);
      undoButton.subscribe(new MessageSubscriber() {
        public void message(int category, float value, String s) {
          // Undoing the only photo leaves none, so the overlay returns to the pre-capture layout
          // before subscribers hear of the undo; this uses mainView, which must have been set.
          if (mainView.getTotalPhotos() == 1) {
            changeUIStatus(false);
          }
          notifyUndo();
        }
      });
    }

    {
      btn_cancel = addButton(new PointF(0.1f, 0.93f), .060f * aratio, R.drawable.btn_cancel, R.drawable.btn_cancel_sel);
      btn_cancel.setVisible(true);
      btn_cancel.subscribe(new MessageSubscriber() {
        @Override
        public void message(int category, float value, String s) {
          if(callback != null){
            // Tells the callback whether cancelling would discard any photo.
            callback.onCancelBtnClicked(mainView.getTotalPhotos() > 0);
          }
        }
      });
    }

    // 75 dp converted to pixels, used as the height of both tips.
    int imgHeight = dip2px(context,75);
    {
      String tipone = context.getResources().getString(R.string.renderedgui_pano_one_center);
      tip1textbutton = new TextButton(orientationDetector);
      tip1textbutton.init(context,
              tipone,
              new PointF(0, 0),
              1, shader,
              this.uiWidth/2, this.uiHeight/2,
              (int)(this.uiWidth * 0.9), imgHeight);
      tip1textbutton.setPosition(new PointF(0.9f,0.2f));
      tip1textbutton.setVisible(false);
      guiManager.addElement(tip1textbutton);
    }

    {
      String tiptwo = context.getResources().getString(R.string.renderedgui_pano_two_center);
      tip2textbutton = new TextButton(orientationDetector);
      tip2textbutton.init(context,
              tiptwo,
              new PointF(0, 0),
              1, shader,
              this.uiWidth, this.uiHeight,
              (int)(this.uiWidth * 0.95), imgHeight);
      tip2textbutton.setPosition(new PointF(0.9f,0.12f));
      tip2textbutton.setVisible(false);
      guiManager.addElement(tip2textbutton);
    }




    {
      imageButton = addButton(new PointF(0.5f, 0.2f), 0.09f * aratio,
              R.drawable.sample, R.drawable.sample);
      imageButton.setVisible(true);
    }

    {
      addButton(new PointF(0.1f, 0.5f), .050f * aratio, R.drawable.pano_left, R.drawable.pano_left);
    }

    {
      addButton(new PointF(0.9f, 0.5f), .050f * aratio, R.drawable.pano_right, R.drawable.pano_right);
    }
    {
      helpButton = addButton(new PointF(0.9f, 0.93f), 0.07f * aratio, R.drawable.help, R.drawable.help_sel);
      helpButton.setVisible(true);
      helpButton.subscribe(new MessageSubscriber() {
        @Override
        public void message(int category, float value, String s) {
          if(callback != null){
            callback.onHelpBtnClicked();
          }
        }
      });
    }

    //初始化的时候设置

    changeCameraMode();

    // The hook is installed only if both the preview and the view were set before init. It runs
    // for every photo but acts only when the count is one, which is when the post-capture elements
    // appear.
    if (textureCameraPreview != null && mainView != null) {
      textureCameraPreview.settakePhotoCallbackHandler(new Callback<SurfaceTexture>() {


        @Override
        public void onCallback(SurfaceTexture data) {
          Log.e("takePhoto","RenderedGUI takePhoto"+mainView.getTotalPhotos());

          if (mainView.getTotalPhotos() == 1) {
            changeUIStatus(true);
          }
        }
      });
    }
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating: density 2.625 and 75 dp give
   * 196.875 + 0.5, which becomes 197.
   */
  public int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (scale * dpValue + 0.5f);
  }

  private RenderCallback callback;

  public void setCallback(RenderCallback callback) {
    this.callback = callback;
  }

  public interface RenderCallback {

    void onInitCallback();

    void onUndoBtnStatus(boolean enable);

    void onUndoBtnVisible(boolean isVisible);

    void onDoneBtnVisible(boolean isVisible);

    void onHelpBtnClicked();

    void onCancelBtnClicked(boolean hasphoto);
  }

  /**
   * Hides the post-capture elements and shows the tip for the stored mode; a stored value other
   * than 0 or 1 leaves both tips as they were.
   */
  void changeCameraMode() {
    //首先全部隐藏
    doneButton.setVisible(false);
    undoButton.setVisible(false);
    colorbutton.setVisible(false);

    int cameraMode = getCameraMode(context);
    if (CAMERAMODE_HOR == cameraMode) {
      tip1textbutton.setVisible(true);
      tip2textbutton.setVisible(false);
      //第二个隐藏
    } else if (cameraMode == CAMERAMODE_PANO) {
      tip1textbutton.setVisible(false);
      tip2textbutton.setVisible(true);
      //如果是移动相机的话 第一个隐藏自测显示。
    }
  }

  /**
   * true shows the post-capture layout, with done and undo only if their own-button flags allow,
   * and shows the second tip whatever the camera mode; false falls back to changeCameraMode.
   */
  void changeUIStatus(boolean isPhotoComplete) {
    if (isPhotoComplete) {
        tip1textbutton.setVisible(false);
        tip2textbutton.setVisible(true);
        imageButton.setVisible(true);
        doneButton.setVisible(showOwnDoneButton);
        undoButton.setVisible(showOwnUndoButton);
        colorbutton.setVisible(true);
    } else {
      changeCameraMode();
    }
  }

  /**
   * btnUnitSize scales the up image's pixel width to the requested width: rel 0.05625 on a
   * 1080-wide UI with a 120 px image gives 60.75 / 120 ≈ 0.506. Only the bounds are decoded. A
   * negative y in the caller's PointF is overwritten with half the scaled image height, as a
   * fraction of the width.
   */
  Button addButton(PointF position, float rel, int resourceUp, int resourceDown) {
    BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
    bmpOpt.inJustDecodeBounds = true;

    BitmapFactory.decodeResource(context.getResources(), resourceUp, bmpOpt);

    float btnPixelSize = (float) uiWidth * rel;
    float btnUnitSize = btnPixelSize / (float) bmpOpt.outWidth;
    if (position.y < 0) {
      position.y = ((float) bmpOpt.outHeight * btnUnitSize) / (float) (uiWidth) / 2f;
    }

    Button button = new Button(orientationDetector);
    button.init(context, resourceUp, resourceDown, position, btnUnitSize, shader,
            uiWidth, uiHeight);
    guiManager.addElement(button);
    return button;
  }

  /**
   * Uses the same preferences file and key that getCameraMode reads. apply updates the in-memory
   * value at once and writes to disk in the background. The new mode shows on screen only at the
   * next changeCameraMode call.
   */
  public void setCamerMode(Context context, int mode) {
    SharedPreferences preferences = context.getSharedPreferences("detu_sharePreference", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("cameraMode", mode);
    editor.apply();
    //1-横拍  0-竖拍
  }

  public static int getCameraMode(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("detu_sharePreference", Context.MODE_PRIVATE);
    // When nothing is stored, the mode is CAMERAMODE_HOR.
    return preferences.getInt("cameraMode", CAMERAMODE_HOR);
  }


  public void notifyUndo() {
    notifyAll(2, 0, "");
  }

  /**
   * Only informs the callback; the overlay's own done button keeps its visibility.
   */
  public void setDoneButtonVisible(boolean isVisible) {
    if(callback != null){
      callback.onDoneBtnVisible(isVisible);
    }
  }

  /**
   * The flag is read by changeUIStatus(true), so it affects the done button from the next time
   * that runs.
   */
  public void setShowOwnDoneButton(boolean showOwnDoneButton) {
    this.showOwnDoneButton = showOwnDoneButton;
    if (doneButton != null && showOwnDoneButton) {
    }
  }

  /**
   * Turning the flag off also hides an existing undo button at once; turning it on waits for
   * changeUIStatus(true).
   */
  public void setShowOwnUndoButton(boolean showOwnUndoButton) {
    this.showOwnUndoButton = showOwnUndoButton;
    if (undoButton != null && !showOwnUndoButton) {
      undoButton.setVisible(false);
    }
  }

  /**
   * Acts only on a change. Because the field starts as true, a first call with true neither
   * touches the button nor calls back.
   */
  public void setUndoButtonEnabled(boolean isEnabled) {
    if (enabledUndoButton != isEnabled) {
      enabledUndoButton = isEnabled;
      if (undoButton != null) {
        undoButton.setEnabled(isEnabled);
      }
      if(callback != null){
        callback.onUndoBtnStatus(isEnabled);
      }
    }
  }

  /**
   * Only informs the callback; the overlay's own undo button keeps its visibility.
   */
  public void setUndoButtonVisible(boolean isVisible) {
    if(callback != null){
      callback.onUndoBtnVisible(isVisible);
    }
  }
}
