/*
 * Holds game items in order and finds the one whose body equals a given Box2D body by a linear
 * scan under a lock on the list, returning the first match or null.
 */
package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class GameItemList <Item extends GameItem> extends ArrayList<Item> {
  private static final long serialVersionUID = 1L;

  public boolean containsBody(Body aBody) {
    return getByBody(aBody) != null;
  }

  @SuppressWarnings("unchecked")
  public Item getByBody(Body aBody) {
    synchronized(this) {
      for (int i = 0; i < size(); ++i) {
        GameItem item = get(i);
        if (item.mBody.equals(aBody)) {
          return (Item) item;
        }
      }
      return null;
    }
  }
}
