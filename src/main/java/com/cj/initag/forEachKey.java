/*
 * A body tag that loops over every key of one source (a properties resource from the web
 * application, a resource bundle for a locale, or the JVM system properties) and publishes each
 * key and value as page attributes before each pass of its body. doStartTag picks the source,
 * loads or reuses the data cached in page scope, and sets the first pair. doAfterBody sets the
 * next pair until the enumeration runs out, then writes the buffered output of all passes to the
 * enclosing writer. doEndTag and release reset the attributes to their defaults.
 */
package com.cj.initag;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class forEachKey extends BodyTagSupport implements IniInterface
{

   private PageContext pageContext;   
   private Tag parent;

   /**
    * Page attribute names for the current key and value; strVariables declares scripting variables
    * under the same defaults.
    */
   private String varKey = "key";
   private String file = null ;
   private String varValue = "value";
   private String baseName = null;   
   private Locale locale = null;

   private String currentKey;
   private String currentValue;   


   Enumeration keys; 
   Properties prop;  
   ResourceBundle bundle;      

   public void setLocale(Locale locale) { this.locale = locale; }
   public Locale getLocale() { return locale; }   

   public void setFile(String value) { file = value; }
   public String getFile() { return file; }


   public void setBaseName(String value) { baseName = value; } 
   public String getBaseName() { return baseName; }   


   public void setVarKey(String value) { varKey = value; }
   public String getVarKey() { return varKey; }

   public void setVarValue(String value) { varValue = value; }
   public String getVarValue() { return varValue; }      



   public int doStartTag() throws JspException {
      // Setting both file and baseName is rejected; setting neither falls through to the system
      // properties.
      if ((file != null) && (baseName !=  null)) {
         throw new JspException("forEachKey: you must set either file or baseName parameter");
      }   
      prop = null;
      bundle = null;   
      currentKey = "";
      currentValue = "";   
       if (file != null) {
         try {
             // A file loaded earlier on the same page is reused from page scope under PFILE plus
             // the path, so several tags reading one file load it only once.
             prop = (Properties) pageContext.getAttribute(PFILE + file, PageContext.PAGE_SCOPE);
             if (prop == null) {
                
                prop = new Properties();

					 InputStream in = pageContext.getServletContext().getResourceAsStream(file);
                if (in == null) {
						  throw new JspException("forEachKey: could not find a resource "+file);
                }
                
                try { prop.load(in); } finally { in.close(); }
				    pageContext.setAttribute(PFILE + file, prop, PageContext.PAGE_SCOPE);                  
             }
             
          // An empty file skips the body entirely, so no key or value attribute is set.
          if (prop.size() == 0) {             
             return SKIP_BODY;
          }               
          keys = prop.keys();   					    
		    
         } catch (Exception ex) {
             throw new JspException(ex.toString());
         }
      } else if (baseName != null) {
          Locale thisLocale;

          if (locale == null) {
             // Without an explicit locale, the request's preferred locale is used.
             thisLocale = pageContext.getRequest().getLocale();
          } else {
             thisLocale = locale;
          }
          try {
             // The cache key joins the prefix, the base name and the locale's string form, so each
             // locale gets its own entry; for example, base name msgs with locale en_US gives
             // prptbndlcj2005msgsen_US.
             bundle = (ResourceBundle) pageContext.getAttribute(PBUNDLE + baseName + thisLocale, PageContext.PAGE_SCOPE);
             if (bundle == null) {
                bundle = ResourceBundle.getBundle(baseName,thisLocale);   
                if (bundle == null) {
						  throw new JspException("forEachKey: could not find a resource "+baseName);
                }
				    pageContext.setAttribute(PBUNDLE + baseName + thisLocale, bundle, PageContext.PAGE_SCOPE);                  
             }
             
         keys =  bundle.getKeys();   					         
          
         if (keys.hasMoreElements() == false) {
             return SKIP_BODY;
         }
          
         } catch (Exception ex) {
             throw new JspException(ex.toString());
         }     
      } else {
         prop = System.getProperties();    
			if (prop.size() == 0) {
			   return SKIP_BODY; 			
			}	
         keys = prop.keys();			
      }		    
      
      // The first pair must be set here because the body runs before doAfterBody is first called.
      setVars();
      return EVAL_BODY_TAG;	
   }


   public int doAfterBody() throws JspException
   {
       if (keys.hasMoreElements()) {
          setVars();
          return EVAL_BODY_TAG;		
       }
		 
       try {	    
          // Every pass appended to the same body buffer, so the output of all iterations is
          // written out here in one step.
          getBodyContent().writeOut(getPreviousOut());
       } catch (Exception ex) {	   
          throw new JspException(ex.toString()); 	    
       }	
       return SKIP_BODY;
   }

   public int doEndTag() throws JspException
   {
       dropData();	   	   
       return EVAL_PAGE;		 		  
   }

   public void release()
   {
       dropData();		 		  
   }

   /**
    * Restores attribute defaults so a reused handler starts fresh; keys, prop and bundle are reset
    * at the next doStartTag instead.
    */
   private void dropData() 
   {
       varKey = "key";
		 file  = null ;
		 varValue = "value";
		 baseName = null;
		 locale = null;
   }



    // The rest of this class is mechanical:

    public void setPageContext(PageContext p) {

        // Kept in this class's own field, which all the methods here read.
        this.pageContext = p;

    }

    public void setParent(Tag t) {

        this.parent = t;

    }



    public Tag getParent() {

        return this.parent;

    }

	
   private void setVars()
   {
      if (prop != null) {
         // Keys are cast to String, so the source must hold only string keys.
         currentKey = (String) keys.nextElement();
         currentValue = prop.getProperty(currentKey);
      } else if (bundle != null) {
         currentKey = (String) keys.nextElement();
         currentValue = bundle.getString(currentKey);
      }
      // Both attributes are overwritten on each pass, so the body only ever sees the current pair.
      pageContext.setAttribute(getVarKey(),currentKey,PageContext.PAGE_SCOPE);    
      pageContext.setAttribute(getVarValue(),currentValue,PageContext.PAGE_SCOPE);       
   }	
}
