/*
 * Base class for wrappers of native editor objects. It holds the native handle as a long, where 0
 * means no object is bound, and invalidObject reports that case for the subclasses' guards.
 */
package com.belvilor.wqedit;

import java.io.Serializable;

public class WaquEditObject implements Serializable
{
    public static final long serialVersionUID = -1227939717518142102L;
    public long m_internalObject;

    public WaquEditObject()
    {
        m_internalObject = 0;        
    }
    
    public long getInternalObject()
    {
        return m_internalObject;
    }
    
    public void setInternalObject(long internalObject)
    {
        m_internalObject = internalObject;
    }
    
    public boolean invalidObject()
    {
        if(0 == m_internalObject)
            return true;
        
        return false;
    }
    
    
}
