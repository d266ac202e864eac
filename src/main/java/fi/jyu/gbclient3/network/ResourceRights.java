/*
 * Holds the edit rights a user has over resources and answers whether a language or a game's
 * levels may be edited. Each check scans every stored right for a matching type and identifier,
 * and only canCreate decides the result. canModify is stored but neither check reads it.
 */
package fi.jyu.gbclient3.network;

import fi.jyu.graphotools.file.LaunchConfig;

import java.util.Iterator;
import java.util.Vector;

public class ResourceRights {
  class ResourceRight {
    int type;
    String identifier;
    public boolean canModify;
    public boolean canCreate;
  }

  /**
   * Duplicates are kept; a check returns true at the first match, and an empty list gives false.
   */
  Vector<ResourceRight> rights = new Vector<ResourceRight>();

  public void addRight(int type, String identifier, boolean canCreate, boolean canModify) {
    ResourceRight r = new ResourceRight();
    r.type = type;
    r.identifier = identifier;
    r.canCreate = canCreate;
    r.canModify = canModify;
    rights.add(r);
  }

  /**
   * Type 2 rights are matched to the locale string; a null locale never matches, but a right with
   * a null identifier makes equals throw.
   */
  public boolean canEditLanguage(String locale) {
    Iterator<ResourceRight> iterator = rights.iterator();
    while (iterator.hasNext()) {
      ResourceRight r = iterator.next();
      if (r.type == 2 &&
        r.canCreate &&
        r.identifier.equals(locale)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Type 3 rights are matched to the game ID as text, so a right with identifier "12" allows
   * editing when config.gameID is 12.
   */
  public boolean canEditLevels(LaunchConfig config) {
    Iterator<ResourceRight> iterator = rights.iterator();
    while (iterator.hasNext()) {
      ResourceRight r = iterator.next();
      if (r.type == 3 &&
        r.canCreate &&
        r.identifier.equals(String.valueOf(config.gameID))) {
        return true;
      }
    }
    return false;
  }
}
