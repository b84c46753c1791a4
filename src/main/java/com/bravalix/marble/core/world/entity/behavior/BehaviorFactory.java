/*
 * Builds Behavior lambdas that capture their role and write pendX/pendY as the pixel offset to the
 * next target. That target is either a route cell's centre or the oldest point of the leader's
 * trail.
 */
package com.bravalix.marble.core.world.entity.behavior;

import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.entity.Role;

/** The behaviours Role.setBehavior picks by type. */
public class BehaviorFactory
{
	/** Walks role.route, cell by cell (script moves). */
	public static final int ROUTE = 1;
	/** Walks its route if it has one, else the trail of role.leader (the role it follows, which setLeader makes record its steps). */
	public static final int FOLLOW = 2;

	/** The behaviour of that type; null (other types, e.g. 0) leaves the role to input and script offsets. */
	public static Behavior create(int type, Role role)
	{
		switch (type)
		{
		case ROUTE:
			return board -> followRoute(role);
		case FOLLOW:
			return board -> {
				// The trail is used only when the route gives no target. An empty trail or a
				// missing leader leaves the offsets as they were.
				if (!followRoute(role) && role.leader != null && role.leader.trailX.size() > 0)
				{
					role.pendX = (Float) role.leader.trailX.elementAt(0) - role.x;
					role.pendY = (Float) role.leader.trailY.elementAt(0) - role.y;
				}
			};
		default:
			return null;
		}
	}

	/** Heads for the centre of the next route cell (col | row << 16), passing the cells reached; false once the route is done. */
	private static boolean followRoute(Role role)
	{
		int size = BoardMap.tileSize;
		// Cells the role already stands on are passed by advancing routeIndex. With tileSize 32,
		// cell 3 | 5 << 16 targets (112, 176).
		for (; role.hasPathLeft(); role.routeIndex++)
		{
			int cell = role.route[role.routeIndex];
			float x = (cell & 0xffff) * size + size / 2, y = (cell >>> 16) * size + size / 2;
			if (x != role.x || y != role.y)
			{
				role.pendX = x - role.x;
				role.pendY = y - role.y;
				return true;
			}
		}
		return false;
	}
}
