package de.alvevik.inf.Carol.Matching;

import java.util.Vector;

public class Result {
    //pattern-spots
    public Vector patternSpots;
    //corner coordinates of the regions, one entry per side
    public DPoint[] regionPt1 = new DPoint[2];
    public DPoint[] regionPt2 = new DPoint[2];
    //spots of the regions, one vector per side
    public Vector[] regionSpots = new Vector[2];
    public int quality;

    public Result (int patternSize, int regionSize){
        //field of pattern belonging to a result is created
        patternSpots = new Vector(patternSize, patternSize);
        // A regionSize of zero or less leaves regionSpots null, so readers must check it. A
        // negative patternSize makes the Vector constructor throw IllegalArgumentException.
        if (regionSize > 0){
            regionSpots[0] = new Vector(regionSize, regionSize);
            regionSpots[1] = new Vector(regionSize, regionSize);
        } else
            regionSpots = null;
    }//Result
    
}//Result
