/*
 * A tag that looks up one named value from a web-application properties resource, a locale's
 * resource bundle, or the JVM system properties, and falls back to the tag body's text when the
 * name is missing. doStartTag only checks the attributes. doAfterBody captures and clears the body
 * so that it serves as the default instead of being printed. doEndTag loads or reuses the source
 * cached in page scope, resolves the value, and either stores it as a page attribute named by id
 * or writes it to the page.
 */
package com.cj.initag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class getProperty extends BodyTagSupport implements IniInterface 
{

   private PageContext pageContext;   
   private Tag parent;

   private String id = null;   
   private String file = null ;   
   private String name;   
   private String baseName = null;   
   private Locale locale = null;
   /**
    * Default text taken from the body; it stays empty when the tag has no body or the body is
    * never evaluated.
    */
   private String sBody = "";   

   public void setId(String id) { this.id = id; } 
   public String getId() { return id; } 

   public void setLocale(Locale locale) { this.locale = locale; }
   public Locale getLocale() { return locale; }   

   public void setFile(String value) { file = value; }
   public String getFile() { return file; }


   public void setBaseName(String value) { baseName = value; }
   public String getBaseName() { return baseName; }   

   public void setName(String n) { name = n; } 
   public String getName() { return name; }   

   public int doStartTag() throws JspException {
      if ((file != null) && (baseName !=  null)) {
         throw new JspException("getProperty: you must set either file or baseName parameter");
      } 
      // The body is buffered so doAfterBody can capture it.
      return EVAL_BODY_TAG;	
   }

   public int doAfterBody() {
		BodyContent body = getBodyContent();
      if (body == null) {
      	sBody = "";
      } else {
       	sBody = body.getString();
      	if (sBody == null) {sBody= "";}
			// Clearing the buffer keeps the default text from being written to the page along with
			// the value.
			body.clearBody();
      }		
	   // SKIP_BODY makes the body evaluate only once.
	   return SKIP_BODY;
   }   

   public int doEndTag() throws JspException
   {
      String value = "";
       if (file != null) {
         try {
             // Shares the PFILE cache key with forEachKey, so a file loaded by either tag on the
             // page is reused.
             Properties prop = (Properties) pageContext.getAttribute(PFILE + file, PageContext.PAGE_SCOPE);
             if (prop == null) {            
                prop = new Properties();
                InputStream in = pageContext.getServletContext().getResourceAsStream(file);	                
                if (in == null) {
						  throw new JspException("getProperty: could not find a resource "+file);
                }
                try { prop.load(in); } finally { in.close(); }
				    pageContext.setAttribute(PFILE + file, prop, PageContext.PAGE_SCOPE);
             }
             value = prop.getProperty(name);		         
			 } catch (Exception ex) {
              	throw new JspException(ex.toString());
			 }			 
      } else if (baseName != null) {
          Locale thisLocale;
          if (locale == null) {
             thisLocale = pageContext.getRequest().getLocale();
          } else {
             thisLocale = locale;
          }
          ResourceBundle bundle;
          try {
             // Uses the same prefix, base name and locale key as forEachKey, so bundles are shared
             // between the two tags.
             bundle = (ResourceBundle) pageContext.getAttribute(PBUNDLE + baseName + thisLocale, PageContext.PAGE_SCOPE);
             if (bundle == null) { 
                bundle = ResourceBundle.getBundle(baseName,thisLocale);   
                if (bundle == null) {
						  throw new JspException("getProperty: could not find a resource "+baseName);
                }
				    pageContext.setAttribute(PBUNDLE + baseName + thisLocale, bundle, PageContext.PAGE_SCOPE);
             }
          } catch (Exception ex) {
              throw new JspException(ex.toString());
          }     
          try {
              // A missing key makes getString throw, and the catch uses the body text instead.
              value = bundle.getString(name);		
          } catch (Exception ex) {
              value = sBody; 
          }          
       } else {
          value = System.getProperties().getProperty(name);	        
       }	

       // Covers missing keys in a file or in the system properties, where getProperty returns
       // null; for example, an absent name title with body Untitled writes Untitled.
       if (value == null) { value = sBody;}

       if (id != null) {
          // The id attribute also makes strVariable declare a String scripting variable of that
          // name.
          pageContext.setAttribute(id,value,PageContext.PAGE_SCOPE);
       } else {
          try {
             pageContext.getOut().write(value);
          } catch (IOException ex) {
              throw new JspException("IO Error: " + ex.getMessage());
          }      
       }	
	
       // Attributes are cleared after each use so a reused handler starts from its defaults.
       dropData();	   	   
       return EVAL_PAGE;		 	
	
   }

   public void release()
   {
       dropData();		 		  
   }


   private void dropData() 
   {
		 id = null;		
       file   = null;
		 name = null;
		 baseName = null;		 
		 locale = null;
		 sBody = "";
   }



    // The rest of this class is mechanical:

    public void setPageContext(PageContext p) {

        this.pageContext = p;

    }

    public void setParent(Tag t) {

        this.parent = t;

    }



    public Tag getParent() {

        return this.parent;

    }
	
}
