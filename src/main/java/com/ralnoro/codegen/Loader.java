package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;

/**
 * This class supports the function of loading data into a DBMS, a SAS catalog, or a flat file. A
 * Loader is instantiated, specifying the destination physical table to which data should be loaded.
 * The other loader methods are then used in the appropriate order to connect to the DBMS (if
 * required), create the table, create indexes (if any), and write the code that actually loads the
 * table.
 * 
 */
public class Loader
{
  private DBMSSTORE	m_DBMSSTORE;

  // this cgReq and these classifierMappings are for loads from sources
  // to the staging area, we require nicknames and classifier mappings
  // to setup from OLE/DB sources or for things like SAS system options.
  private CodegenRequest cgReq;
  /**
   * This Loader constructor is used when loading from sources to the staging area.
   * 
   * @param cgReq the Codegen request
   * @param physTable Data destination
   * @param classifierMap describes mappings from data sources to the destination
   */
  public Loader(CodegenRequest cgReq,
    PhysicalTable physTable,
    ClassifierMap classifierMap)
    throws MdException
  {
    PhysicalTableCG tableCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(physTable);
    // The table's code generator must also be a DBMSSTORE; otherwise this cast throws
    // ClassCastException.
    m_DBMSSTORE = (DBMSSTORE) tableCG;
    this.cgReq = cgReq;
	  // The nickname is set from the request before the classifier map and metadata. setTLO then
	  // receives the same map after metadata is set.
	  m_DBMSSTORE.setNickname(this.cgReq);		//Check table location for nickname generation
	  m_DBMSSTORE.setClassifierMap(classifierMap);
    m_DBMSSTORE.setMetadata();
    m_DBMSSTORE.setTLO(classifierMap);
  }
  /**
   * This Loader constructor is used for loads from SPDS clusters to staging and finish SPDS Dims
   * and facts 
   * 
   * @param cgReq the Codegen request
   * @param physTable Data destination
   */
  public Loader(CodegenRequest cgReq, PhysicalTable physTable)
  throws MdException
    {
      PhysicalTableCG tableCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(physTable);
      m_DBMSSTORE = (DBMSSTORE) tableCG;
      this.cgReq = cgReq;
	  // Without a classifier map, neither setClassifierMap nor setTLO is called.
	  m_DBMSSTORE.setNickname(this.cgReq);
      m_DBMSSTORE.setMetadata();
    }
  public DBMSSTORE getDBMSSTORE()
  {
    return m_DBMSSTORE;
  }

  /**
   * Generates code to connect to the physical table's connection (if it's connected to the DBMS)
   * 
   * @exception com.ralnoro.metadata.MdException - ...
   *  
   */
  public void genConnect()
    throws MdException
  {
    // Every step delegates to the table's DBMSSTORE, using the request given at construction.
    m_DBMSSTORE.genConnect(cgReq);
  }

  /**
    Generates code to disconnect from the physical table's connection (if connected to the DBMS)
  */
  public void genDisconnect()
  {
    m_DBMSSTORE.genDisconnect(cgReq);
  }

  /**
    Writes out generated SAS code to execute before table creation.
    Mainly for the SAS/ACCESS LibnameEngine.
    
    gen LIBNAME
  */
  public void genExecuteBegin()
  {
    // Meant to bracket table creation together with genExecuteEnd; both pass an empty string as
    // the second argument.
    m_DBMSSTORE.genExecuteBegin(cgReq,"");
  }

  /**
    Writes out generated SAS code to execute after table creation.
    Mainly for the SAS/ACCESS LibnameEngine.
    
    gen LIBNAME RESET
  */
  public void genExecuteEnd()
  {
    m_DBMSSTORE.genExecuteEnd(cgReq,"");
  }

  /**
   * Used to generate code to check to see if a table exists already.
   * 
   * @exception com.ralnoro.metadata.MdException
   *  
   */
  public void exist()
    throws MdException
  {
    m_DBMSSTORE.exist(cgReq);
  }
  /**
    Generates code to create the table.
  */
  public void create()
    throws MdException
  {
    // Expected after genConnect and exist, and before createIndexes, following the order described
    // for this class.
    m_DBMSSTORE.create(cgReq);
  }
  /**
    Generates code to create the indexes.
  */
  public void createIndexes()
    throws MdException  
  {
    m_DBMSSTORE.createIndexes(cgReq);
  }
}
