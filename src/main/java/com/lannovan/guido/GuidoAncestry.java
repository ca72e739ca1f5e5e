/*
 * Keeps the parent and child links of one GuidoObject and writes that subtree out as configuration
 * script text. Construction registers the subject in GuidoTokenMap under a fresh token and, for
 * frames and configs, adds it to the shared root list of GuidoAncestryTools. setAncestor takes the
 * subject back off that list once it has a parent. The parent link and the child list are set
 * separately, so linking two objects takes setAncestor on the child and addChild on the parent.
 * save and saveChildren recurse through each child's own ancestry, and dispose tears the subtree
 * down children first.
 */
package com.lannovan.guido;

import com.lannovan.client.Profiles;
import com.lannovan.gui.CustomiseControlPanel;
import com.lannovan.util.ObjectUtils;
import com.lannovan.util.StringConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class GuidoAncestry implements Ancestry, StringConstants, GuidoConstants
  {
  private GuidoObject subject = null;
  private GuidoObject ancestor = null;
  /**
   * Kept in insertion order, which is the order children are listed, saved and disposed.
   * disposeWithChildren sets it to null, so the methods that use it throw NullPointerException
   * after disposal.
   */
  private ArrayList<GuidoObject> childList = null;

  /**
   * Key of the subject in GuidoTokenMap, and also the value GuidoAncestryTools.getQualifiedName
   * returns.
   */
  private String token = null;

	/**
	 * Holds the text of the custom-script children last written by saveChildren.
	 */
	private String resultCustom = "";

  public GuidoAncestry()
    {
	this(null);
    }

  public GuidoAncestry(GuidoObject subject)
    {
	this.subject = subject;
	this.ancestor = null;
	this.childList = new ArrayList<>();
	// The no-arg constructor reaches here with a null subject, which is still passed to the token
	// map but is never a root.
	this.token = GuidoTokenMap.getUniqueString();

	GuidoTokenMap.put(this.token, subject);
	
	// Only frames and configs are registered as root nodes.
	if ((subject instanceof GuidoBaseFrame) || (subject instanceof GuidoConfig))
          GuidoAncestryTools.addRootNode(subject);
    }

  public String toString()
    {
    StringBuffer details = new StringBuffer();
    
    details.append("(" + getClass().getName() + ")");
    details.append("[");
    details.append(paramString());
    details.append("]");
    
    return details.toString();
    }

  public String paramString()
    {
    StringBuffer params = new StringBuffer();
    params.append("subject=" + getSubject());
    params.append("ancestor=" + getAncestor());
    // Children are listed only when there are any, as ",childCount=2,children=(a, b)" for two
    // children whose toString gives a and b.
    if (getChildCount() > 0)
      {
	params.append(",childCount=" + getChildCount());
	params.append(",children=(");
	
	Enumeration<GuidoObject> enum_ = getChildEnum();
	while (enum_.hasMoreElements())
	  {
	    // Children may be any kind of GuidoObject.
	    GuidoObject child = enum_.nextElement();
	    params.append(child);
	    if (enum_.hasMoreElements())
	      params.append(", ");
	  }
	params.append(")");
      }
    
    return params.toString();
    }

  /*-------------------------------------------------------------------------
    | Ancestry interface
    ------------------------------------------------------------------------*/
  public String getToken()
    {
      return token;
    }

  public void setSubject(GuidoObject subj)
    {
      // Should not reset subject once set
    }

  public GuidoObject getSubject()
    {
      return subject;
    }

  public void setAncestor(GuidoObject ancestor)
    {
      // Only the parent link changes; the parent's child list is left to addChild and removeChild.
      this.ancestor = ancestor;

      // Remove the node from the Ancestry repository
      GuidoAncestryTools.removeRootNode(this.subject);
    }

  public GuidoObject getAncestor()
    {
      return this.ancestor;
    }

  public void addChild(GuidoObject child)
    {
	// Null children and children already present (by equals) are ignored, so adding the same child
	// twice keeps one entry.
	if ((child != null) && (!this.childList.contains(child)))
          this.childList.add(child);
    }

  public boolean removeChild(GuidoObject child)
    {
	return (this.childList.remove(child));
    }

  public void clearChildren()
    {
	if (this.childList != null)
          this.childList.clear();
    }

  public GuidoObject[] getAllChildren()
    {
      GuidoObject[] result = null;

      // Returns null rather than an empty array when there are no children, so callers must check
      // for null.
      if (hasChildren())
        {
	  result = new GuidoObject[this.childList.size()];
	  this.childList.toArray(result);
        }

      return result;
    }

  public int getChildCount()
    {
	return this.childList.size();
    }

  public Enumeration<GuidoObject> getChildEnum()
    {
	return Collections.enumeration(this.childList);
    }

  public boolean containsChild(GuidoObject child)
    {
	return this.childList.contains(child);
    }

  public boolean hasChildren()
    {
	return (!this.childList.isEmpty());
    }

  public GuidoObject getChildByName(String name)
    {
      GuidoObject result = null;
      if (name != null)
        {
	  GuidoObject obj = null;
	  String objName = null;
	  int i;
	  boolean found = false;

	  // Scans in insertion order and stops at the first child whose name equals the argument.
	  // Children with a null name are skipped, and a null argument or no match gives null.
	  for (i = 0; (i < getChildCount()) && (!found); i++)
            {
	      obj = this.childList.get(i);
	      objName = obj.getName();

	      if ((objName != null) && (objName.equals(name)))
                {
		  result = obj;
		  found = true;
                }
            }
        }

      return result;
    }

  public void load(BufferedReader in)
    throws IOException
    {
      // Loading is not supported; nothing to do.
    }

  public void loadChildren(BufferedReader in)
    throws IOException
    {
    }

  public void save(PrintWriter out)
    throws IOException
    {
      int indent = 0;
      Guido.debug("save: " + subject.getName());
      // Only Configurable subjects produce output. An object under a script is not written as its
      // own command: toolbars and menubars there hand off to their delayed-script writers, and
      // other kinds write nothing.
      if (subject instanceof Configurable)
        {
      
	  if (!GuidoAncestryTools.hasScriptAncestor(subject))
          {
            String cmd = ObjectUtils.getBaseClassName(subject);

            indent = GuidoConfigTools.getIndentForLevel(subject);

            GuidoConfigTools.printIndent(out, indent);

            // With a body, a subject named main whose base class name is Frame, at indent 0, is
            // written as "Frame main {", then its config and method calls at indent 3, then its
            // children, then "}" at indent 0. Without a body only the header line is written, with
            // no brace.
            if (GuidoConfigTools.hasCommandBody(subject))
            {
              out.println(cmd + " " + subject.getName() + " " + "{");
  
              ((Configurable) subject).writeConfig(out, indent + 3);
              GuidoConfigTools.writeMethodCalls(out, indent + 3, subject);
  
              saveChildren(out);
  
              GuidoConfigTools.printIndent(out, indent);
              out.println("}");
            }
            else out.println(cmd + " " + subject.getName());
          }
          else if (subject instanceof GuidoToolBar) 
          {
            String cmd = ObjectUtils.getBaseClassName(subject);
            String	strName = null;
            if (GuidoConfigTools.hasCommandBody(subject))
            {
              strName = subject.getName();
              ((GuidoToolBar)subject).writeDelayedScriptLocal(out);}
              else
                out.println(cmd + " " + subject.getName());
              
          }
          else if(subject instanceof GuidoMenuBar)
          {
            String cmd = ObjectUtils.getBaseClassName(subject);
            String	strName = null;
            int childCount = getChildCount();
            // The children are copied into an array in order so the menubar writes them as one
            // group; nothing is written when the menubar has no children.
            GuidoObject childList[] = new GuidoObject[childCount];
            if (childCount > 0)
            {
              Enumeration<GuidoObject> enum_ = getChildEnum();
              while(enum_.hasMoreElements())
              {
                for (int i = 0; i < childCount; i++)	
                  childList[i] = enum_.nextElement();
                
                if (GuidoConfigTools.hasCommandBody(subject))
                {
                  strName = subject.getName();
                  ((GuidoMenuBar)subject).writeDelayedScript(out, childList);
                }
                else
                out.println(cmd + " " + subject.getName());
              }
            }
              
          }
        }
    }

  public void saveChildren(PrintWriter out)
    throws IOException
    {
		StringWriter strWriter  = new StringWriter();
   		PrintWriter outCustom = new PrintWriter(strWriter,true);
		
        Enumeration<GuidoObject> enum_ = getChildEnum();
	while (enum_.hasMoreElements())
          {
            GuidoObject child = enum_.nextElement();
            if(child instanceof GuidoScript)
            {
            	GuidoScript gs = (GuidoScript)child;
            	
          		// A script whose name contains the custom script name is itself written to out.
          		// Its children go into the separate buffer instead, whose text is stored in
          		// resultCustom and passed to Profiles.setCustomConfig rather than appearing in the
          		// main output.
          		if(gs.getName().indexOf(CustomiseControlPanel.getCustomScript()) != -1)  	   	
            	{
           	    	child.getAncestry().save(out);
            	    Enumeration<GuidoObject> childEnum = child.getAncestry().getChildEnum();
            	    while(childEnum.hasMoreElements())
            	    {
            	    	child = childEnum.nextElement();
            	    	child.getAncestry().save(outCustom);
            	    }
            	    outCustom.close();	            	    
            	    resultCustom = strWriter.toString();
            	    strWriter.flush();
            	    strWriter.close();	            	    
            	    Profiles.setCustomConfig(resultCustom);                	    	
				}
            	else
            	{
            		// Every other child is preceded by a blank line and saved through its own
            		// ancestry, which recurses into its children.
            		out.println();
            		child.getAncestry().save(out);	    	    	
				}            		 
			}
			else
			{
	    	out.println();
	    	child.getAncestry().save(out);
			}
          }
    }

  public void dispose()
    {
      GuidoObject ancestor = getAncestor();

      // Get the ancestor to remove this object as a child.
      if (ancestor != null)
        ancestor.getAncestry().removeChild(subject);

      // This will also dispose of the subject.
      disposeWithChildren();
    }

  public void disposeWithChildren()
    {
      // GOING AWAY: prevent anyone trying to reference me again.
      if (this.childList != null) 
        {
	  GuidoObject cobject;

	  // Depth first: each child's whole subtree is disposed before this node. Children call
	  // disposeWithChildren rather than dispose, because dispose would remove entries from this
	  // list while it is being iterated; the list is cleared afterwards by disposeJustThis.
	  Iterator<GuidoObject> childIter = this.childList.iterator();
	  while (childIter.hasNext())
            {
	      cobject = childIter.next();
	      cobject.getAncestry().disposeWithChildren();
            }
        }

      // Now dispose of yourself.
      disposeJustThis();

      // Fail fast -backup code
      this.childList = null;
    }

  public void disposeJustThis()
    {
    	// A node without a parent may still be on the root list, so it is taken off here;
    	// setAncestor(null) below also removes it.
    	if(getAncestor() == null)
    		GuidoAncestryTools.removeRootNode(subject);
	setAncestor(null);

	clearChildren();

	// After this the token no longer resolves through GuidoAncestryTools.findGuidoObject.
	GuidoTokenMap.remove(this.token);

      // Fail fast -backup code
      this.subject = null;
    }
  }
