/*
 * Command-line tool that removes one entry from a key file, given a box name with -o and either
 * the file itself with -z or a base directory with -b from which the file is derived. setParms
 * must run first: it fills keyFile and boxName, and main only calls run when it succeeds. run
 * reads the file as a Vector in which each entry takes three consecutive elements. It lists the
 * entries, removes the one whose name matches boxName or the one the user picks by number, then
 * writes the Vector back and rereads it. It repeats until the user types 'q', input ends or the
 * file is empty, and always ends the process with System.exit.
 */
package melrofen.client;

import melrofen.util.Array;
import melrofen.util.Copy;
import melrofen.util.Io;
import melrofen.util.Parameters;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.io.File;
import java.util.Vector;

public class Reset {
  String keyFile="",boxName="";
  Util u=new Util();
  Txt t=new Txt();
  Io i=new Io(u);
  Array a=new Array();
  /**
   * Source of the key Vector; getZp returns null when the file cannot be read.
   */
  SndEdisend im=new SndEdisend();

  public static void main( String[] argv ) {
    Reset r=new Reset();
    if( r.setParms( argv ) ) { 
      r.run();
    }
  }

  public void run() {
    boolean loop=true;
    if( boxName.length() < 1 ) {
      t.text( "iBox is required",true,null );
    } else if( ! (new File( keyFile )).isFile() ) {
      t.text( "file: "+keyFile+" not found",true,null );
    } else if( (new File( keyFile )).length() <= 0 ) {
      t.text( "file: "+keyFile+" is empty",true,null );
    } else {
      try {
        // Each pass rereads the file, so after a removal the list is shown again without it.
        while( loop ) {
          Vector v=im.getZp( keyFile );
          int remove=-1;
          if( v != null && v.size() > 0 && loop ) {
            byte[] b=new byte[0];
            t.text( "Key List",true,null );
            int n=0,x=0;
            // each key entry occupies three consecutive elements
            while( x < v.size() ) {
              String box=(String)v.elementAt( x );
              b=new Copy().arrayCopy( (byte[])v.elementAt( x+2 ) );
              x+=3;
              t.text( Integer.toString( ++n ) + ": " + box,true,null );
              // A name match picks that entry by its 1-based position, which skips the prompt; if
              // several entries match, the last one wins.
              if( box.equals( boxName ) ) {
                remove=n;
              }
            }

            boolean done=false;
            int selection=0;
            byte q[]="Enter Number or 'q' to quit: ".getBytes();
  
            // Prompt until a line is read; a number outside 1..n removes nothing, and the outer
            // loop then prompts again.
            while( ! done && remove < 0 ) {
              System.out.write( q,0,q.length );
              done=false;
              String num="";
              while( ! done ) {
                int c=System.in.read();
                if( c > 47 && c < 58 ) {
                  num+=(new Integer(c-48)).toString();
                } else if( c == 10 ) {
                  done=true;
                } else if( c == 113 || c < 0 ) {
                  done=true;
                  loop=false;
                }
              }
              if( done ) {
                try {
                  selection=new Integer(num).intValue();
                } catch( Exception e ) { 
                  selection=0;
                }
              }
            }
            if( remove > -1 ) {
              selection=remove;
            }
            if( selection > 0 && selection <= n ) {
              t.text( "removing: "+Integer.toString(selection),true,null );
              // Turns the 1-based choice into the index of the entry's first element, for example
              // 2 becomes (2-1)*3 = 3. Removing at that same index three times drops elements 3, 4
              // and 5, because each removal shifts the rest left.
              selection--;
              selection*=3;
              v.removeElementAt( selection );
              v.removeElementAt( selection );
              v.removeElementAt( selection );
              if( ! i.setObjectFile( keyFile,v ) ) {
                throw new Exception( "file: "+keyFile+" cannot be written" );
              }
            }

          } else if( v == null ) {
            throw new Exception( "file: "+keyFile+" cannot be read" );
          } else {
            t.text( "file: "+keyFile+" is empty",true,null );
            loop=false;
          }
          // The pause happens after every pass, before the file is reread.
          Thread.sleep( 500 );
        } 
      } catch( Exception oe ) {
        t.text( "error: "+oe.toString(),true,null );
        System.exit( 1 );
      } 
    }
    System.exit( 0 );
  }
  public boolean setParms( String[] args ) {
    Parameters p=new Parameters( u );
    boolean ret=false;
    // getParms returns null on unusable arguments; otherwise it gives (flag Character, argument
    // String) pairs, which are read two elements at a time.
    Vector v=p.getParms( args );
    if( v == null ) {
      t.text( "usage: -b{base dir} -o{iBox}",true,null );
    } else {
      ret=true;
      String base="";
      String propertiesDir="properties";
      keyFile="";
      int x=0;
      while( ret && x < v.size() ) {
        char flag=((Character)v.elementAt( x++ )).charValue();
        String arg=(String)v.elementAt( x++ );

        switch( flag ) {
        case 'o':
          boxName=arg;
          break;
        case 'z':
          keyFile=arg;
          break;
        case 'b':
          // The -b value is split on commas: the first part is the base path, and a non-empty
          // second part replaces the "properties" directory name.
          String[] array=u.stringToArray( arg,',',3,true );
          base=u.setPath( array[ 0 ] );
          // Appends a trailing separator so the later base+propertiesDir joins form a proper path.
          if( base.charAt(base.length()-1) != File.separatorChar ) {
            base+=File.separator;
          }
          u.separatePath( base );
          base=u.mkdirs( u.filePath );
          if( array[1].length() > 0 ) {
            propertiesDir=array[1];
            propertiesDir=u.setPath( propertiesDir );
            u.mkdirs( base+propertiesDir );
          } else {
            u.mkdirs( base+"properties" );
          }
          break;
        default:
          t.text( "usage: -b{base dir} -o{iBox}",true,null );
          return false;
        }
      }
      String[] seimDat = null;
      if( base.length() > 0 ) {
        seimDat=i.initBase( base,"seim.dat",propertiesDir );
        if( propertiesDir.length() > 0 ) {
          seimDat=i.initSeq( seimDat[0],"seim.dat",propertiesDir ); 
        } else {
          seimDat=i.initSeq( seimDat[0],"seim.dat" ); 
        }
      }
      // If there is no base, or no seim.dat was found under it, lookup falls back to the parent
      // directory.
      if( seimDat == null || seimDat[1].length() == 0 ) {
        seimDat=i.initBase( u.setPath( "../" ),"seim.dat",propertiesDir );
      }
      // Without -z, the key file is the box name passed through makeAN plus ".zky", found in the
      // directory from seim.dat.
      if( keyFile.length() == 0 ) {
        String[]res=new Copy().arrayCopy(
          i.initBase( seimDat[ 0 ],u.makeAN( boxName )+".zky","" ) );
        if( res[1].length() > 0 ) {
          keyFile=res[1];
        }
      }
    }
    return ret;
  }
}
