package com.bravalix.marble.core.world.entity.behavior;

import com.bravalix.marble.core.world.map.BoardMap;

/** What a role does next: Role.move asks it once the role's pending offsets are spent. */
public interface Behavior
{
	/** Sets the role's pendX/pendY for its next steps. */
	void update(BoardMap board);
}
