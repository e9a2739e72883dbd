// Stand-in for the Spotlight library (not served): the name under which the tree's effect implements Effect.
package com.takusemba.spotlight.f

typealias a = com.takusemba.spotlight.effet.Effect
