/*
 * Single-instance enum that owns a background HandlerThread and its Handler, plus a map from p2p
 * id to each device's session id, AV channel and media callbacks. Creating API calls start, which
 * starts the thread before it builds the handler on the thread's looper. stop drops pending
 * messages and quits the thread, and start can run again after it. Every message sent to the
 * handler reaches API.handleSessionMessage on that thread. Lookups return null or -1 for an
 * unknown p2p id.
 */
package com.zaldefen.ulifeplus;

import android.zaldefen.media.OnMediaEventCallback;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCConstants;

import java.util.HashMap;
import java.util.List;

public enum  SessionsManager implements IOTCConstants,AVIOCTRLDEFs {
      API{

      };

      //use to manage Multi-Session to speed the progress
      private SessionHandler mSessionHandler;

      private SessionThread mSessionThread;

      protected HashMap<String,IotDevice> mIotDeviceMap = new HashMap<String,IotDevice>();

      SessionsManager()
      {
          start();
      }

      public IotDevice getDevice(String p2pId)
      {
          if(!mIotDeviceMap.containsKey(p2pId))
          {
              return null;
          }
          return mIotDeviceMap.get(p2pId);
      }

      public int getSessionId(String p2pId)
      {
          IotDevice tmp = getDevice(p2pId);
          if(tmp == null)
          {
              // -1 marks an unknown device, both here and in getAvChannel.
              return -1;
          }
          return tmp.session;
      }

      public int getAvChannel(String p2pId)
      {
          IotDevice tmp = getDevice(p2pId);

          if(tmp == null)
          {
              return -1;
          }
          return tmp.avChannel;
      }

      public void startAudio(String p2pId)
      {
      }

      public void startVideo(String p2pId)
      {
      }

      private static class IotDevice
      {
          int session;
          int avChannel;
          List<OnMediaEventCallback> mOnMediaCallbackList;
      }

      private static class SessionThread extends HandlerThread
      {
          public SessionThread()
          {
              // The random suffix between 0 and 999, including its fraction, makes each thread's
              // name differ.
              super("session-"+Double.toString(Math.random()*999));
          }
      }

      private static class SessionHandler extends Handler
      {
          SessionHandler(Looper loop)
          {
              super(loop);
          }

          @Override
          public void handleMessage(Message msg)
          {
              API.handleSessionMessage(msg);
          }
      }

      private void handleSessionMessage(Message msg)
      {
      }

      public void start()
      {
          if(mSessionThread==null)
          {
              // The thread must be started before getLooper is called, because getLooper returns
              // null for a thread that has not started.
              mSessionThread = new SessionThread();
              mSessionThread.start();
          }
          if(mSessionHandler==null)
          {
          //Use to manage all Sessions
          mSessionHandler = new SessionHandler(mSessionThread.getLooper());
          }
      }

      public void stop()
      {
          if(mSessionHandler!=null)
          {
          // A null token removes every pending callback and message before the thread quits.
          mSessionHandler.removeCallbacksAndMessages(null);
          mSessionHandler = null;
          }
          if(mSessionThread!=null)
          {
          mSessionThread.quit();
          mSessionThread = null;
          }
      }
}
