package de.alvevik.inf.Carol.Detection;

import java.util.Vector;

// class: Region  \\
//                  \\

  public class Region {
    
    // External stuff
    private byte pro;                  // Index of current proposal 
    private byte nr_pro;               // Number of Proposals for base
    private byte type;                 // Region undefined(unhancht),base,new proposal 
    private Vector pr[];               // List of spots belonging to region
    
   /**
    * Holds up to three proposals, pr[0] to pr[nr_pro-1], with pro the one shown. Each list starts
    * with capacity 5 and grows by 5.
    */
   public Region () {
     pro=0;
     nr_pro=0;
     type=0;
     pr=new Vector[3];
     pr[0]=new Vector(5,5);     
     pr[1]=new Vector(5,5);
     pr[2]=new Vector(5,5);     
   }  
   
   /**
    * A single-spot region with one proposal and type 0; pro keeps its default of 0.
    */
   public Region (DSpot ds) {
     nr_pro=1;
     type=0;
     pr=new Vector[3];
     pr[0]=new Vector(5,5);
     pr[0].addElement(ds);     
     pr[1]=new Vector(5,5);
     pr[2]=new Vector(5,5);     
   }  
    
   public void setPro(int i) { pro=(byte)i; }
    
   public int getPro() { return pro; }

   public boolean setNrPro(int i) {
    if (i>=0&&i<=3) { 
    	nr_pro=(byte)i;
    	return true;
    }
    else return false;   
   }
    
   public int getNrPro() { return nr_pro; }

   public void setType(int i) { type=(byte)i; }
    
   public int getType() { return type; }
   
   public int getNrSpots(int i) {
      return pr[i].size();
   }

   public DSpot[] getProSpots(int i) {
      DSpot [] s;
      if (i>=0&&i<=3) { 
          // An empty list gives null, not an empty array, and callers check for it.
          if (pr[i].size()==0) return null;
          s=new DSpot[pr[i].size()];
          for (int n=0;n<pr[i].size();n++){
            s[n]=(DSpot)pr[i].elementAt(n);
          }
      }
      else return null;
         return s;
   }

   public DSpot[] getCurrentProSpots() {
     return getProSpots(pro);
   }

   public void addProSpot(int i,DSpot ds) {
         pr[i].addElement(ds);
   }

   public void delProSpot(int i) {
         pr[pro].removeElementAt(i);
   }

   public void delCurrentPro() {
     // current proposal must be an 'empty' one, otherwise
     // the spots are lost.
         pr[pro].removeAllElements(); // current proposal is no proposal any more ...   
         // The last proposal moves into the freed slot so indexes stay 0 to nr_pro-1. With
         // nr_pro=3 and pro=0, pr[2] goes to pr[0] and nr_pro becomes 2. If pro is already the
         // last one, it is only cleared.
         if (pro==0 && nr_pro>=2) {
                 for (int m=0;m<pr[nr_pro-1].size();m++)
                   pr[0].addElement(pr[nr_pro-1].elementAt(m));
                 // empty the last proposal, its spots moved to the first one
                 pr[nr_pro-1].removeAllElements(); // this list is still referenced pro will be decreased 
         }
         else if (pro==1 && nr_pro==3)    {
                 for (int m=0;m<pr[2].size();m++)
                   pr[1].addElement(pr[2].elementAt(m));
                  // delete last proposal   
                  pr[2].removeAllElements(); // this list is still referenced pro will be decreased
         }
         pro=0;
         nr_pro--;        
    }

    public int nrSpots(int i) {
    return pr[i].size();
    }
    
    public void newProposal() {
     // Does nothing at three proposals. Otherwise nr_pro=1 gives an empty pr[1], pro=1 and
     // nr_pro=2.
     if (nr_pro>=3) return;
     pr[nr_pro]=new Vector(1,1);    
     pro=nr_pro;     
     nr_pro++;        
     type=4;
    } 

    public int findSpot(int pixel) {
      DSpot s;
      int i;
      // Returns the index of the first spot in the current proposal whose pixels contain pixel, or
      // -1 if none does.
      for (int m=0;m<pr[pro].size();m++) {
         s = (DSpot)pr[pro].elementAt(m);
	     // search pixel in dspot
	     for (i=0;i<s.pixels.length;i++) if (s.pixels[i]==pixel) return m;
	     }
      return -1; 
      } 

  } /*** End of Class Region                *****/
