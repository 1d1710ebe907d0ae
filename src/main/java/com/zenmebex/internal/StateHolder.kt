package com.zenmebex.internal

/** Plain holder of the state that ContainerRepositoryTasks' hidden steps read and write by reflection. */
class StateHolder

/** Plain holder of one state entry: its code and value. */
class StateEntry(val code: Int, val value: Long?)
