/*
 * Static bridge to the PlayHaven SDK that logs each call under the PlayHaven tag. Init sets the
 * token and secret and sends an open request on the UI thread. Unless a placement was just
 * dismissed, Show posts a runnable to the UI thread that starts a new thread to send the content
 * request with an immediate overlay, swallowing any exception.
 */
package com.nordanix.blammo;

import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

public class GluPlayHaven {

  public static void Init(final String token, final String secret)
  {
    Log("PlayHaven.Init( " + token + ", <secret> )");

    Log("PlayHaven Version: " + PHConfig.sdk_version);
    Blammo.instance.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Set on the UI thread just before the open request is built, so that request sees these
        // values.
        PHConfig.token = token;
        PHConfig.secret = secret;

        PHPublisherOpenRequest request = new PHPublisherOpenRequest(Blammo.instance);
        request.send();
      }
    });
  }

  public static void Show(final String placement)
  {
    Log("PlayHaven.Show( " + placement + " )");

    // A placement dismissed within the last 10000 ms blocks this request, which is dropped, not
    // queued.
    if (PHPublisherContentRequest.didDismissContentWithin(10000) == true)
    {
      Log("Just dismissed a placement, rejecting new request");
      return;
    }

    Blammo.instance.runOnUiThread(new Runnable()
    {
      public void run()
      {
        try
        {
          // send the content request from a separate thread
          Thread br = new Thread()
          {
            public void run() {
              try{
                PHPublisherContentRequest request = new PHPublisherContentRequest(Blammo.instance, placement);
                request.setOverlayImmediately(true);
                request.send();
              }
              catch(Exception e){}
            }
          };
          br.start();
        }
        catch(Exception exp) {}
      }
    });
  }

  public static void Log(String message)
  {
    android.util.Log.i("PlayHaven", message);
  }
}
