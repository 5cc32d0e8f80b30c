// Stand-in for Iris's IrisProgram: the shader programs a pipeline can be assigned to.
package net.irisshaders.iris.api.v0;

public enum IrisProgram { HAND, EMISSIVE_ENTITIES }
