// Stand-in for the Spotlight library (not served): the name under which the tree's shapes implement Shape.
package com.takusemba.spotlight.g

typealias c = com.takusemba.spotlight.shape.Shape
