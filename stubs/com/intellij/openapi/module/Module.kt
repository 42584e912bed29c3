// Stand-in for the IDE platform's module: a type only.
package com.intellij.openapi.module

interface Module
