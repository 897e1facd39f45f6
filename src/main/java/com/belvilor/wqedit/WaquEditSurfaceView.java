/*
 * An Android SurfaceView that owns a native output window. init registers the view as its own
 * SurfaceHolder callback and, outside the layout editor, creates the window and stores its handle
 * in m_internalObject. Surface changes, size changes and fill mode are then forwarded to native
 * code with that handle. On detach the view unbinds from WaquEditWrapper, closes the window,
 * zeroes the handle and removes the callback; after that, the surface and size callbacks skip
 * native code.
 */
package com.belvilor.wqedit;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaquEditSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * The fill modes are 0 crop, 1 fit and 2 stretch. Fit is the default set by every constructor,
     * and setFillMode maps any other value to crop.
     */
    public final static int FILLMODE_PRESERVE_ASPECT_CROP = 0;
    public final static int FILLMODE_PRESERVE_ASPECT_FIT = 1;
    public final static int FILLMODE_STRETCH = 2;
    
    /**
     * Holds the handle from createOutputWindow; it is 0 before creation, in the layout editor, and
     * after detach.
     */
    public long m_internalObject;
    public int m_fillMode;
    
    public WaquEditSurfaceView(Context context)
    {
        super(context);
        m_fillMode = FILLMODE_PRESERVE_ASPECT_FIT;
        m_internalObject = 0;
        init();
    }
    
    public WaquEditSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_fillMode = FILLMODE_PRESERVE_ASPECT_FIT;
        m_internalObject = 0;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WaquEditSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_fillMode = FILLMODE_PRESERVE_ASPECT_FIT;
        m_internalObject = 0;
        init();
    }

    public WaquEditSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        m_fillMode = FILLMODE_PRESERVE_ASPECT_FIT;
        m_internalObject = 0;
        init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // isInEditMode is true in layout-editor previews, where init created no native window.
        if(isInEditMode())
            return;

        // A zero-sized surface is ignored; for example, a change to 1080x0 is dropped before
        // reaching native code.
        if(width < 1 || height < 1)
            return;
        if(m_internalObject > 0)
            notifySurfaceChanged(m_internalObject, holder.getSurface(), width, height);
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(isInEditMode())
            return;

        if(m_internalObject > 0)
            notifySurfaceDestroyed(m_internalObject, holder.getSurface());
    }
    
    /**
     * Any value outside 0..2 becomes FILLMODE_PRESERVE_ASPECT_CROP, so setFillMode(7) stores 0. An
     * unchanged mode returns early with no native call.
     */
    public void setFillMode(int fillMode)
    {
        if(fillMode != FILLMODE_PRESERVE_ASPECT_CROP &&
           fillMode != FILLMODE_PRESERVE_ASPECT_FIT &&
           fillMode != FILLMODE_STRETCH)
        {
            fillMode = FILLMODE_PRESERVE_ASPECT_CROP;
        }
        if(fillMode == m_fillMode)
            return;
        
        m_fillMode = fillMode;
        setWindowFillMode(m_internalObject, m_fillMode);
    }
    
    public int getFillMode()
    {
        return m_fillMode;
    }
    
    public long getInternalObject()
    {
        return m_internalObject;
    }
    
    public void clearVideoFrame()
    {
        nativeClearVideoFrame(m_internalObject);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        // Forwarded only outside the layout editor and while a window exists; the superclass is
        // notified in every case.
        if(!isInEditMode() && m_internalObject > 0)
            notifyWindowSizeChanged(m_internalObject, w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // The view is detached from WaquEditWrapper before closeOutputWindow, while
        // m_internalObject still holds the handle. The handle is then zeroed even in edit mode, so
        // the later guards see no window.
        if(!isInEditMode() && m_internalObject != 0)
        {
            WaquEditWrapper.detachVideoDisplayWindow(this);
            closeOutputWindow(m_internalObject);         
        }
        
        m_internalObject = 0;
        // Removing the callback keeps further surface events from reaching this detached view.
        getHolder().removeCallback(this);
        super.onDetachedFromWindow();
    }
    
    private void init()
    {
        // The callback is registered in all modes, but the native window is created only outside
        // the layout editor, so surface events there find a 0 handle.
        getHolder().addCallback(this);
        //get the window instance
        if(!isInEditMode())
            m_internalObject = createOutputWindow(m_fillMode);        
    }
    
    private native long createOutputWindow(int fillMode);
    private native void closeOutputWindow(long internalObject);
    
    private native void notifyWindowSizeChanged(long internalObject, int width, int height);
    private native void notifySurfaceChanged(long internalObject, Surface surface, int width, int height);
    private native void notifySurfaceDestroyed(long internalObject, Surface surface);
    private native void setWindowFillMode(long internalObject, int fillMode);
    private native void nativeClearVideoFrame(long internalObject);
}
