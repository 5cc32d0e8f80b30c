// Stand-in for Blaze3D's CompareOp.
package com.mojang.blaze3d.platform;

public enum CompareOp { GREATER_THAN, GREATER_THAN_OR_EQUAL }
