/*
 * Fixed two-slot list used as a pair: slot 0 holds the SAS library and slot 1 the deployed host.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.SASLibrary;

import java.util.ArrayList;

public class Deployment extends ArrayList
{
   public Deployment()
   {
      super(2);
      
      // Both slots are filled with null up front so that set(0) and set(1) in the setters do not
      // throw IndexOutOfBoundsException.
      add(null);
      add(null);
   }
   
   public void setLibrary(SASLibrary slib)
   {
      set(0,slib);
   }

   public SASLibrary getLibrary()
   {
      return (SASLibrary)get(0);
   }

   public void setHost(DeployedComponent host)
   {
      set(1,host);
   }

   public DeployedComponent getHost()
   {
      return (DeployedComponent)get(1);
   }

}
