/*
 * Declares two String scripting variables, named by varKey and varValue or defaulting to key and
 * value, that are visible only inside the tag body.
 */
package com.cj.initag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariables extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data) {

		VariableInfo info1, info2;

    	    String varKey = data.getAttributeString("varKey");
    	    String varValue = data.getAttributeString("varValue");     	    
    	    
    	    // The defaults match the ones forEachKey uses for its page attributes, so the
    	    // variables line up with the attributes it sets.
    	    if (varKey == null)
    	    {
    	        varKey = "key";    	        
            }

    	    if (varValue == null)
    	    {
    	        varValue = "value";    	        
            }

            // NESTED scope limits both variables to the body, where forEachKey refreshes them on
            // each pass.
            info1 = new VariableInfo(varKey,"java.lang.String",true, VariableInfo.NESTED);
            info2 = new VariableInfo(varValue,"java.lang.String",true, VariableInfo.NESTED);
	    
	    return new VariableInfo[] { info1,info2 };
	}
}
