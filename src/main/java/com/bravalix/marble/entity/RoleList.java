package com.bravalix.marble.entity;

import com.bravalix.marble.core.world.map.BoardMap;

public class RoleList {
   public Role head;
   public int count;
   private BoardMap ctx;

   public RoleList(BoardMap ctx) {
      this.ctx = ctx;
   }

   public Role findRole(int roleId) {
      Role role = this.head;

      Role found;
      // Returns the first match, or null for an empty list or no match.
      for( found = null; role != null; role = role.next) {
         if (role.roleId == roleId) {
            found = role;
            break;
         }
      }

      return found;
   }

   // selection sort of the linked list by bottom edge, then relinks the prev pointers
   public void sortByBottom() {
      Role smallestPrev = null;
      if (this.head != null) {
         Role left = this.head;
         Role leftPrev = null;

         while(left.next != null) {
            Role smallest = left;

            // Scans from left to the tail for the lowest bottom. The strict comparison keeps the
            // earliest of equal bottoms, and smallestPrev ends as the node just before it.
            for(Role nextRight = left; nextRight.next != null; nextRight = nextRight.next) {
               if (smallest.getBottom() > nextRight.next.getBottom()) {
                  smallest = nextRight.next;
                  smallestPrev = nextRight;
               }
            }

            if (left != smallest) {
               if (left == this.head) {
                  this.head = smallest;
               } else {
                  leftPrev.next = smallest;
               }

               Role afterSmallest = smallest.next;
               // Adjacent nodes need a direct swap. Otherwise smallest takes left's place and left
               // goes where smallest was.
               if (left.next == smallest) {
                  smallest.next = left;
                  left.next = afterSmallest;
               } else {
                  smallest.next = left.next;
                  smallestPrev.next = left;
                  left.next = afterSmallest;
               }
            }

            left = smallest.next;
            leftPrev = smallest;
         }

         // Only next links change during the sort, so prev links are rebuilt here, the head's first.
         this.head.prev = null;
         for(Role role = this.head; role != null && role.next != null; role = role.next) {
            role.next.prev = role;
         }
      }

   }
}
