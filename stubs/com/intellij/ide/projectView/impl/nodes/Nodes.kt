// Stand-in for the IDE platform's project view nodes of folders and files.
package com.intellij.ide.projectView.impl.nodes

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/**
 * Takes no view settings, unlike the platform's.
 */
class PsiDirectoryNode(project: Project, value: PsiDirectory) : ProjectViewNode<PsiDirectory>(project, value)

class PsiFileNode(project: Project, value: PsiFile) : ProjectViewNode<PsiFile>(project, value)
