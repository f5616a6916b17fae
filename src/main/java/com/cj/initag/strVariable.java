/*
 * Declares, for a tag with an id attribute, a String scripting variable of that name that becomes
 * available after the tag ends.
 */
package com.cj.initag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data) {

		VariableInfo info1;

    	    String id = data.getAttributeString("id");
    	    
    	    if (id == null)
    	    {
	       // Without an id, no variable is declared.
	       return null;	        
            }

            info1 = new VariableInfo(id,"java.lang.String",true, VariableInfo.AT_END);
	    
	    return new VariableInfo[] { info1};
	}
}
