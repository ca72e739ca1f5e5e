/*
 * Keeps the shared list of root objects and provides lookups and listings over the ancestry trees
 * that GuidoAncestry builds. Upward searches (getLevel, findAncestor, hasScriptAncestor) follow
 * getAncestor links from a start object. Downward ones (findChild, listAncestry) recurse through
 * each object's child enumeration in insertion order. Qualified names are the ancestry tokens,
 * resolved back through GuidoTokenMap.
 */
package com.lannovan.guido;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;

public class GuidoAncestryTools
  {
  /**
   * Static and shared by all ancestries; the GuidoAncestry constructor adds to it, and setAncestor
   * and disposeJustThis remove entries one at a time.
   */
  private static ArrayList ancestryRoots = new ArrayList();

  public static String dumpAncestryRoots()
    {
	StringBuffer str = new StringBuffer();
	GuidoObject object = null;
	// Roots named a and b give "a | b | ", with a trailing separator; an empty list gives an empty
	// string.
	for (int i = 0; i < ancestryRoots.size(); i++)
          {
	    object = (GuidoObject) ancestryRoots.get(i);
	    str.append(object.getName());
	    str.append(" | ");
          }
	return(str.toString());
    }

  static void addRootNode(GuidoObject obj)
    {
	// Adds without a duplicate check, while remove takes out only the first equal entry.
	ancestryRoots.add(obj);	
    }

  static void removeRootNode(GuidoObject obj)
    {
	ancestryRoots.remove(obj);
    }

  public static GuidoObject getRootNode(String rootName)
    {
	GuidoObject object = null;
	// Returns the first root with a matching name; a null rootName throws NullPointerException.
	for (int i = 0; i < ancestryRoots.size(); i++)
          {
	    object = (GuidoObject) ancestryRoots.get(i);
	    if (rootName.equals(object.getName()))
              return(object);
          }
	return(null);
    }

  public static String getQualifiedName(GuidoObject obj)
    {
	// return fully qualified unique name
	return(obj.getAncestry().getToken());
    }

  static GuidoObject findGuidoObject(String qualifiedName)
    {
	// return GuidoObject associated with the qualified name
	return(GuidoTokenMap.get(qualifiedName));
    }

  public static int getLevel(GuidoObject subject)
    {
	// A root has level 0 and a child of a root has level 1; each step up adds one.
	int level = 0;
	GuidoObject ancestor = subject.getAncestry().getAncestor();
	while (ancestor != null)
          {
	    level++;
	    ancestor = ancestor.getAncestry().getAncestor();
          }
	return level;
    }

  public static GuidoObject findAncestor(GuidoObject start, String name)
    {
      GuidoObject ancestor = null;

      if ((start != null) && (name != null))
        {
	  // The search starts at the parent, so start itself is never returned even when its name
	  // matches. The result is null when no ancestor matches or either argument is null.
	  ancestor = start.getAncestry().getAncestor();
	  boolean found = false;
	  while ((ancestor != null) && (!name.equals(ancestor.getName())))
            {
	      ancestor = ancestor.getAncestry().getAncestor();
            }
        }

      return ancestor;
    }

  public static GuidoObject findChild(GuidoObject start, String name)
    {
      GuidoObject child = null;

      if ((start != null) && (name != null))
        {
	  // Direct children are checked first. Only if none matches is each child's subtree searched
	  // depth first, in child order, and the first hit returned.
	  child = start.getAncestry().getChildByName(name);
	  if (child == null)
            {
	      Enumeration childEnum = start.getAncestry().getChildEnum();
	      boolean found = false;
	      while ((childEnum.hasMoreElements()) && (!found))
                {
		  child = (GuidoObject) childEnum.nextElement();
		  if (name.equals(child.getName()))
                    found = true;
		  else
                    {
		      child = findChild(child, name);
		      if (child != null)
                        found = true;
                    }
                }
            }
        }

      return child;
    }

  public static boolean hasScriptAncestor(GuidoObject obj)
    {
      boolean found = false;

      Guido.debug("hasScriptAncestor: " + obj);
      if (obj != null)
        {
	  GuidoObject ancestor = obj.getAncestry().getAncestor();
	  Guido.debug("start ancestor: " + ancestor);

	  while ((ancestor != null) && (!found))
            {
	      // A script anywhere above obj counts, not only the direct parent; obj itself is not
	      // tested.
	      if (ancestor instanceof GuidoScript)
                found = true;
	      else
                {
		  ancestor = ancestor.getAncestry().getAncestor();
		  Guido.debug("ancestor: " + ancestor);
                }
            }
        }

      Guido.debug("hasScriptAncestor: found: " + found);
      return found;
    }

  public static void listAncestry(PrintWriter out, GuidoObject obj)
    {
      listAncestry(out, obj, 0);
    }

  public static void listAncestry(PrintWriter out, GuidoObject obj, int indent)
    {
      // print some whitespace in front
      for (int i = 0; i < indent; i++)
        out.print(" ");

      // print the object's name
      out.println(obj.getName());

      Enumeration enum_ = obj.getAncestry().getChildEnum();
      while (enum_.hasMoreElements())
        {
	  // print out the child
	  GuidoObject child = (GuidoObject) enum_.nextElement();
	  // Each level is indented three more spaces, so a root with child c prints "root" and then "
	  // c".
	  listAncestry(out, child, indent + 3);
        }
    }

  public static String listAncestryToString(GuidoObject obj)
    {
      return listAncestryToString(obj, 0);
    }

  public static String listAncestryToString(GuidoObject obj, int indent)
    {
      String result = null;

      if (obj != null)
        try
          {
	    CharArrayWriter buffer = new CharArrayWriter();
	    PrintWriter out = new PrintWriter(buffer, true);

	    listAncestry(out, obj, indent);
	    out.close();

	    // The result is null for a null obj, and also when listing throws, since the exception is
	    // swallowed.
	    result = buffer.toString();
          }
        catch (Exception e)
          {
          }

      return result;
    }
  }
